package com.galmefen.super2048;

import java.util.ArrayList;

/**
 * History field is used in keeping and editing the game history field
 * (represented by a two dimensional array) in multiple steps. History field 
 * is stored in an array list of each single game cell (tile) state.
 */

public class HistoryField {
	/** Array list of the previous game status. */
	private ArrayList<Tile[][]> undoLst;
	
	/** Length of the field. */
	private int sizeX;
	/** Width of the field. */
	private int sizeY;
	
	/**
	 * Maximum number of kept snapshots; once reached, each push drops the oldest one.
	 */
	private int maxSteps; 
	
	
	/**
	 * Create an array list for storing the history game status.
	 * @param x Length of the field.
	 * @param y Width of the field.
	 * @param maxSize Maximum number of kept steps.
	 */
	public HistoryField(int x,int y, int maxSize) {
		undoLst = new ArrayList<Tile[][]>();
		sizeX = 0;
		sizeY = 0;
		maxSteps = 0;
		
		sizeX = x;
		sizeY = y;
		maxSteps = maxSize;
	}
	
	/**
	 * Advance the status of game tiles by appending the new status to
	 * the end of the list, and remove the oldest status, if necessary.
	 * @param newField The new field to be put into history record.
	 */
	public void push(Tile[][] newField){
		
		// Deep copy with new Tile objects, so later changes to the live grid do not alter the
		// snapshot. Copying follows newField's dimensions, so a field larger than sizeX by sizeY
		// throws ArrayIndexOutOfBoundsException.
		Tile[][] tmp=new Tile [sizeX][sizeY]; 
		
		// Keeps the list at most maxSteps long, evicting from the front.
		if (undoLst.size()==maxSteps){
			undoLst.remove(0);
		}
		
		for (int xx = 0; xx < newField.length; xx++){
			for (int yy = 0; yy < newField[0].length; yy++){
				if (newField[xx][yy] == null){
					tmp[xx][yy] = null;
				}
				else{
					tmp[xx][yy] = new Tile(xx, yy, newField[xx][yy].getValue());
				}
			}
		}
		
		undoLst.add(tmp);
	}
	
	/**
	 * Go back to the last history status by removing the current field from the list.
	 * @return The status of game tiles that wanted to set back.
	 */
	public Tile[][] pop(){
		Tile[][] undoField;
		
		// An empty history returns null, and callers must check for it.
		if (undoLst.size()==0){
			undoField = null;
		}else{
			undoField = undoLst.get(undoLst.size()-1);
			undoLst.remove(undoLst.size()-1);
		}
		
		return undoField;
	}
	
	/**
	 * Get the size of the field history data.
	 * @return Size of the history field data array.
	 */
	public int getSize(){
		return undoLst.size();
	}
	
	public void clear(){
		undoLst.clear();
	}

}
