package com.galmefen.super2048;

/**
 * To record the game history state
 */
public class HistoryGameState {

	//stateLst.length - work as the size
	private int []stateLst;
	
	/**
	 * Fixed window of maxStep entries, with the newest at the last index. Unused slots hold 0.
	 */
	public HistoryGameState(int maxStep){
		stateLst = new int [maxStep];
		for (int i=0;i <stateLst.length;i++){
			stateLst[i] = 0;
		}
	}
	//Add the last changed historical state
	public void push(int state)
	{
		for (int i=0; i<stateLst.length -1;i++){
			 stateLst[i] = stateLst[i+1];
		}
		stateLst[stateLst.length -1] = state;
	}	
	//Revert the last changed historical state
	public int pop(){
		// Popping more times than there were pushes returns 0, because each pop shifts a 0 in at
		// the front.
		int state = stateLst[stateLst.length -1];
		for(int i=stateLst.length -1;i>0;i--){
			 stateLst[i] = stateLst[i-1];
		}
		stateLst[0] = 0;
		return state;
	}
	
}
