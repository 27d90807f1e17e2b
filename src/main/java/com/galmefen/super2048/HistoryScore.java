package com.galmefen.super2048;

/**
 * For recording each history score during undo/redo
 */

public class HistoryScore {

	private long []scoreLst;
		
	/**
	 * Fixed window of maxStep scores, with the newest last. Push discards the oldest score.
	 */
	public HistoryScore(int maxStep){
		scoreLst = new long [maxStep];
		for (int i=0;i <scoreLst.length;i++){
			scoreLst[i] = 0;
		}
	}
	//Add the last changed historical score
	public void push(long score)
	{
		for (int i=0; i<scoreLst.length -1;i++){
			 scoreLst[i] = scoreLst[i+1];
		}
		scoreLst[scoreLst.length -1] = score;
	}	
	//Revert the last changed historical score
	public long pop(){
		// Once every pushed score has been popped, further pops return 0.
		long state = scoreLst[scoreLst.length -1];
		for(int i=scoreLst.length -1;i>0;i--){
			 scoreLst[i] = scoreLst[i-1];
		}
		scoreLst[0] = 0;
		return state;
	}
}
