/*
 * Plays one short score or blast animation anchored on a board cell, chosen by species, with one
 * frame per drawSelf call. Cell positions come from MySurfaceview.blockItemPool, and sizes and
 * sprite sheets from its static fields. countEffect counts frames; when an animation finishes,
 * drawSelf clears isAlive and sets countEffect back to 0, so the object can be played again.
 * compareTo orders effects by descending order.
 */
package com.dm.PickJewels;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

public class EffectView implements Comparable<EffectView>{
	int x;
	int y;
	int id;
	int hold;
	int species;
	int order; 	//一次操作中这种类型效果的排序
	boolean isAlive;
	int countEffect;
	int score;
	/**
	 * Cells affected by the effect as row and column points; only species 2 draws them, and the
	 * field stays null when the constructor gets a null list.
	 */
	Point[] effectLines;
	/**
	 * Yellow stroke paint for the species 2 lines and boxes, also used to measure the species 4
	 * text.
	 */
	private Paint toDrawLines;
	
	public EffectView(int species, int x, int y,
			List<Point> effectLines,int score,int order) {
		this.x = x;
		this.y = y;
		this.species = species;
		this.order = order;
		this.score = score;
		//list里面存的是被影响的块
		if(effectLines!=null)
			this.effectLines = effectLines.toArray(new Point[0]);
		isAlive = false;
		toDrawLines = new Paint();
		toDrawLines.setColor(Color.rgb(255, 255, 0));//黄色
		toDrawLines.setAlpha(255);
		toDrawLines.setStyle(Paint.Style.STROKE);//设置画笔
		
		toDrawLines.setTextSize(40);//用于测量扣分文字宽度
		
		// Species 4 switches this paint to red; the text itself is drawn with the paint argument.
		if(species==4)
			toDrawLines.setColor(Color.RED);
		
	}
	
	public void drawSelf(Canvas canvas,Paint paint){
		switch(species){
		case 4:
			// Floats "-score" upward 3 pixels per frame for 7 frames, countEffect 0 to 6; the
			// horizontal offset centres the width of the fixed string "-20" at size 40 in the
			// cell, whatever the score is.
			canvas.drawText(
					"-"+score, 
					MySurfaceview.blockItemPool[x][y].getLocation_x()+(MySurfaceview.onePieceWidth-toDrawLines.measureText("-20"))/2,
					MySurfaceview.blockItemPool[x][y].getLocation_y()+MySurfaceview.onePieceHeight/2-countEffect*3, 
					paint);
			countEffect++;
			if(countEffect>6){
				isAlive = false;
				countEffect=0;
			}
			break;
		case 3:
			// Shows "+score" at the left edge and mid-height of the cell, without moving, for 7
			// frames.
			canvas.drawText(
					"+"+score, 
					MySurfaceview.blockItemPool[x][y].getLocation_x(),
					MySurfaceview.blockItemPool[x][y].getLocation_y()+MySurfaceview.onePieceHeight/2, 
					paint);
			countEffect++;
			if(countEffect>6){
				isAlive = false;
				countEffect=0;
			}
			break;
		case 2:
			// Fades the lines over 4 frames, with alpha 255, 234, 213 and 192 for countEffect 0 to
			// 3.
			toDrawLines.setAlpha(255-countEffect*21);
			for(int i=0;i<effectLines.length;i++){
				// Each affected cell is taken to share this cell's row or column; the line starts
				// at the edge of the affected cell that faces this cell (its right edge when it
				// lies to the left, its left edge when to the right, its bottom when above, its
				// top when below) and ends at this cell's centre.
				if(effectLines[i].x==x){
					if(effectLines[i].y<y){//效果块中心点连线没考虑缩放
						
						canvas.drawLine(
								MySurfaceview.blockItemPool[x][effectLines[i].y].getLocation_x() + MySurfaceview.onePieceWidth, 
								MySurfaceview.blockItemPool[x][effectLines[i].y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								toDrawLines);
					}else{
						canvas.drawLine(
								MySurfaceview.blockItemPool[x][effectLines[i].y].getLocation_x(), 
								MySurfaceview.blockItemPool[x][effectLines[i].y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								toDrawLines);
					}
				}else {
					if(effectLines[i].x<x)
						canvas.drawLine(
								MySurfaceview.blockItemPool[effectLines[i].x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[effectLines[i].x][y].getLocation_y() + MySurfaceview.onePieceHeight, 
								MySurfaceview.blockItemPool[x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								toDrawLines);
					else {
						canvas.drawLine(
								MySurfaceview.blockItemPool[effectLines[i].x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[effectLines[i].x][y].getLocation_y(), 
								MySurfaceview.blockItemPool[x][y].getLocation_x() + MySurfaceview.onePieceWidth/2, 
								MySurfaceview.blockItemPool[x][y].getLocation_y() + MySurfaceview.onePieceHeight/2, 
								toDrawLines);
					}
				}
				// Also outlines each affected cell with the same fading paint.
				canvas.drawRect(
						MySurfaceview.blockItemPool[effectLines[i].x][effectLines[i].y].getLocation_x(),
						MySurfaceview.blockItemPool[effectLines[i].x][effectLines[i].y].getLocation_y(), 
						MySurfaceview.blockItemPool[effectLines[i].x][effectLines[i].y].getLocation_x()+MySurfaceview.onePieceWidth,
						MySurfaceview.blockItemPool[effectLines[i].x][effectLines[i].y].getLocation_y()+MySurfaceview.onePieceHeight,  
						toDrawLines);
			}
			countEffect++;
			if(countEffect>3)
			{
				countEffect=0;
				isAlive = false;
			}
			break;
		case 1:
			canvas.save();
			// Shows one strip of the horizontal sprite sheet, 1/12 of its height, across the
			// sheet's width at this cell's row.
			canvas.clipRect(
					0, 
					MySurfaceview.blockItemPool[x][y].getLocation_y(), 
					MySurfaceview.effect_light_boom_h.getWidth(),
					MySurfaceview.blockItemPool[x][y].getLocation_y()+MySurfaceview.effect_light_boom_h.getHeight()/12.0F);
			// Shifting the sheet up one strip height per countEffect/2 brings strip k into the
			// clip, so each of the 12 strips stays for 2 frames.
			canvas.drawBitmap(
					MySurfaceview.effect_light_boom_h, 
					0, 
					MySurfaceview.blockItemPool[x][y].getLocation_y()-MySurfaceview.effect_light_boom_h.getHeight()/12.0F*(countEffect/2), 
					null);
			canvas.restore();
			canvas.save();
			// Same for the vertical sheet, clipped to a column 1/12 of its width at this cell's x
			// and shifted left instead of up.
			canvas.clipRect(
					MySurfaceview.blockItemPool[x][y].getLocation_x(), 
					0, 
					MySurfaceview.blockItemPool[x][y].getLocation_x()+MySurfaceview.effect_light_boom_v.getWidth()/12.0F,
					MySurfaceview.effect_light_boom_v.getHeight());
			canvas.drawBitmap(
					MySurfaceview.effect_light_boom_v, 
					MySurfaceview.blockItemPool[x][y].getLocation_x()-MySurfaceview.effect_light_boom_v.getWidth()/12.0F*(countEffect/2), 
					0, 
					null);
			canvas.restore();
			
			canvas.drawText(
					"+"+score, 
					MySurfaceview.blockItemPool[x][y].getLocation_x(),
					MySurfaceview.blockItemPool[x][y].getLocation_y(), 
					paint);
			countEffect++;
			// countEffect 0 to 22 gives 23 frames, and countEffect/2 reaches 11, the last of the
			// 12 strips.
			if(countEffect>22){
				isAlive = false;
				countEffect=0;
			}
			break;
		case 0:
			canvas.save();
			// Clips to one frame of a sheet of 6 frames laid out side by side, one sixth of its
			// width, centred on the cell both ways.
			canvas.clipRect(
					MySurfaceview.blockItemPool[x][y].getLocation_x()-(MySurfaceview.effect_boom_boom.getWidth()/6.0F-MySurfaceview.onePieceWidth)/2, 
					MySurfaceview.blockItemPool[x][y].getLocation_y()-(MySurfaceview.effect_boom_boom.getHeight()-MySurfaceview.onePieceHeight)/2, 
					MySurfaceview.blockItemPool[x][y].getLocation_x()+(MySurfaceview.effect_boom_boom.getWidth()/6.0F+MySurfaceview.onePieceWidth)/2,
					MySurfaceview.blockItemPool[x][y].getLocation_y()+(MySurfaceview.effect_boom_boom.getHeight()+MySurfaceview.onePieceHeight)/2);
			// The sheet moves left one frame width per countEffect/2; countEffect 0 to 10 gives
			// frames 0,0,1,1,2,2,3,3,4,4,5, so the last frame shows only once.
			canvas.drawBitmap(
					MySurfaceview.effect_boom_boom, 
					MySurfaceview.blockItemPool[x][y].getLocation_x()-(MySurfaceview.effect_boom_boom.getWidth()/6.0F-MySurfaceview.onePieceWidth)/2-MySurfaceview.effect_boom_boom.getWidth()/6.0F*(countEffect/2), 
					MySurfaceview.blockItemPool[x][y].getLocation_y()-(MySurfaceview.effect_boom_boom.getHeight()-MySurfaceview.onePieceHeight)/2, 
					null);
			canvas.restore();
			
			canvas.drawText(
					"+"+score, 
					MySurfaceview.blockItemPool[x][y].getLocation_x(),
					MySurfaceview.blockItemPool[x][y].getLocation_y(), 
					paint);
			countEffect++;
			if(countEffect>10){
				isAlive = false;
				countEffect=0;
			}
			break;
		}
		
	}
	
	public int getHold() {
		return hold;
	}
	public void setHold(int hold) {
		this.hold = hold;
	}
	public boolean isAlive() {
		return isAlive;
	}
	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSpecies() {
		return species;
	}
	public void setSpecies(int species) {
		this.species = species;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	@Override
	public int compareTo(EffectView another) {
		// Sorts by descending order: with orders 1 and 3, the order-1 effect's compareTo gives 3-1
		// = 2, which puts the order-3 effect first.
		return another.order-order;
	}
	
}
