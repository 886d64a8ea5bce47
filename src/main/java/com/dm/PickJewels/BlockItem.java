/*
 * Holds one cell of the jewel board, with its pixel position, its row and column in the grid, its
 * jewel kind and its animation flags, and draws it. drawSelf reads the static images, cell size
 * and blockItemPool of MySurfaceview, and draws at the location of the pool entry chosen by this
 * item's x and y. Each effect advances countEffect once per call and clears its own flag at the
 * end, so setting a flag is enough to start it.
 */
package com.dm.PickJewels;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BlockItem {
	public float location_x;//因为涉及图片运动，设置为float比较好
	public float location_y;
	
	//x,y表示顺序号（同时也是item在数组中的索引号）
	//比如：水晶1,1的下面就是水晶2,1；左边就是1,0；右边就是1,2。Block之间没有空隙。
	public int x;					//第几行……的第几个：水晶
	public int y;					//第几列……的第几个：水晶
	public boolean isInScreen;		//是否可见
	public boolean isInDis;		//是否要消去波纹效果
	public boolean isInBegin;		//是否要出现涟波效果
	/**
	 * Frame counter shared by the appear, shrink and hint effects; whichever effect is drawn
	 * advances it once per drawSelf call and sets it back to 0 when it ends.
	 */
	public int countEffect;		//供效果显示循环判断用
	public int species;			//种类
	/**
	 * When not -1 it selects an image from secondStateContainer in place of the species image, and
	 * drawSelf then ignores isInDis and hint.
	 */
	public int secondState;		//是否还带第二种状态，比如交换的时候，比如冰块
	public boolean hint;			//是否需要提示（闪）
	
	/**
	 * Only position and indices come from the arguments; initeValues leaves species at -1, so
	 * setSpecies is needed before drawSelf can draw the normal image.
	 */
	public BlockItem(int kind,float location_x,float location_y,int x,int y) {
		this.location_x = location_x;
		this.location_y = location_y;
		this.x = x;
		this.y = y;
		
		initeValues();
	}
	
	
	
	/**
	 * 默认情况：
	 * 自然是不在可视区域显示；
	 * countEffect表示效果循环播放状态这里暂为0
	 * secondState与species都是-1。
	 */
	public void initeValues(){
		// Position and grid indices are left untouched, so the same object can be reset and reused
		// in place.
		isInScreen=false;
		isInDis=false;
		isInBegin=false;
		countEffect=0;
		species=-1;
		secondState=-1;
		hint=false;
		
	}
	
	/**
	 * 按当前状态画出水晶：出现、消去、提示或者静止。
	 * @param canvas
	 * @param paint
	 */
	public void drawSelf(Canvas canvas,Paint paint) {
		// Branches are checked in priority order: second state, appear, shrink, hint, then the
		// still image, and only one of them is drawn per call.
		if(secondState!=-1){
			if(isInBegin){
				// Draws a box centred on the cell whose half-size is
				// onePieceWidth/2/10*countEffect, so it grows from nothing to the full cell; with
				// an 80-pixel cell and countEffect 5 the half-size is 80/2/10*5 = 20, giving a
				// 40-pixel image.
				canvas.drawBitmap(
						MySurfaceview.secondStateContainer[secondState], 
						null,
						new RectF(
								MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth/2-MySurfaceview.onePieceWidth/2/10*countEffect,
								MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight/2-MySurfaceview.onePieceHeight/2/10*countEffect,
								MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth/2+MySurfaceview.onePieceWidth/2/10*countEffect,
								MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight/2+MySurfaceview.onePieceHeight/2/10*countEffect
						), 
						null);
				// countEffect runs from 0 to 10, so the appear effect lasts 11 calls.
				countEffect++;
				if(countEffect>10){
					countEffect=0;
					isInBegin=false;
				}
			}else{
				canvas.drawBitmap(MySurfaceview.secondStateContainer[secondState], MySurfaceview.blockItemPool[x][y].location_x, MySurfaceview.blockItemPool[x][y].location_y, null);
			}
		}else if(isInBegin){
			canvas.drawBitmap(
					MySurfaceview.itemPicContainer[species], 
					null,
					new RectF(
							MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth/2-MySurfaceview.onePieceWidth/2/10*countEffect,
							MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight/2-MySurfaceview.onePieceHeight/2/10*countEffect,
							MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth/2+MySurfaceview.onePieceWidth/2/10*countEffect,
							MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight/2+MySurfaceview.onePieceHeight/2/10*countEffect
					), 
					null);
			countEffect++;
			if(countEffect>10){
				countEffect=0;
				isInBegin=false;
			}
		}else if(isInDis){
			// Shrinks toward the centre by cutting onePieceWidth/2/8*countEffect off each side;
			// with an 80-pixel cell, countEffect 4 cuts 20 from each side and leaves 40, and
			// countEffect 8 cuts 40 and leaves zero size.
			canvas.drawBitmap(
					MySurfaceview.itemPicContainer[species], 
					null,
					new RectF(
							MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth/2/8*countEffect,
							MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight/2/8*countEffect,
							MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth-MySurfaceview.onePieceWidth/2/8*countEffect,
							MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight-MySurfaceview.onePieceHeight/2/8*countEffect
					), 
					null);
			countEffect++;
			// countEffect runs from 0 to 8, so the shrink lasts 9 calls.
			if(countEffect>8){
				countEffect=0;
				isInDis=false;
				// After the shrink ends, initeValues sets species back to -1 and clears
				// isInScreen, so species must be assigned again before the next drawSelf or the
				// image lookup indexes -1.
				initeValues();
			}
		}else if(hint){
			// Enlarges the image by countEffect*6 pixels on every side, up to 30 pixels at
			// countEffect 5, for 6 calls in all.
			canvas.drawBitmap(
					MySurfaceview.itemPicContainer[species], 
					null,
					new RectF(
							MySurfaceview.blockItemPool[x][y].location_x-countEffect*6,
							MySurfaceview.blockItemPool[x][y].location_y-countEffect*6,
							MySurfaceview.blockItemPool[x][y].location_x+MySurfaceview.onePieceWidth+countEffect*6,
							MySurfaceview.blockItemPool[x][y].location_y+MySurfaceview.onePieceHeight+countEffect*6
					), 
					null);
			countEffect++;
			if(countEffect>5){
				countEffect=0;
				hint=false;
			}
		}else {
			canvas.drawBitmap(MySurfaceview.itemPicContainer[species], MySurfaceview.blockItemPool[x][y].location_x, MySurfaceview.blockItemPool[x][y].location_y, null);
		}
	}
	
	
	
	//getters && setters
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public boolean isInScreen() {
		return isInScreen;
	}
	public void setInScreen(boolean isInScreen) {
		this.isInScreen = isInScreen;
	}
	public boolean isInDis() {
		return isInDis;
	}
	public void setInDis(boolean isInDis) {
		this.isInDis = isInDis;
	}
	public boolean isInBegin() {
		return isInBegin;
	}
	public void setInBegin(boolean isInBegin) {
		this.isInBegin = isInBegin;
	}
	public int getSpecies() {
		return species;
	}
	public void setSpecies(int species) {
		this.species = species;
	}
	public int getSecondState() {
		return secondState;
	}
	public void setSecondState(int secondState) {
		this.secondState = secondState;
	}
	public boolean isHint() {
		return hint;
	}
	public void setHint(boolean hint) {
		this.hint = hint;
	}
	public float getLocation_x() {
		return location_x;
	}
	public void setLocation_x(float location_x) {
		this.location_x = location_x;
	}
	public float getLocation_y() {
		return location_y;
	}
	public void setLocation_y(float location_y) {
		this.location_y = location_y;
	}
	
}
