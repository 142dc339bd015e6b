/*
 * A square image tile that inflates the goodspic layout, which holds a body image, a marker image
 * and a delete button, and carries a row id. The owner switches edit mode through setEdt; in edit
 * mode a tap on the delete button passes this tile to the delImg callback. setMian shows or hides
 * the marker, and setImage and getBitmap work on the body image.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravafen.yatapp.R;

public class GoodPicView extends RelativeLayout {
	public interface delImg{
		void del(GoodPicView it);
	}
	delImg del;
    ImageView mIvbody;
    ImageView mIvMain;
    ImageView mIvDelete;
    
    Context mContext;
    View mView;
    long wId;
    
    public GoodPicView(Context context, delImg delCallback, long rowid, int width) {
		super(context);
		mContext=context;
		// The view is inflated with no parent, so the root's XML layout params are dropped and the
		// size is set by hand just below.
		mView=LayoutInflater.from(context).inflate(R.layout.goodspic, null);
		mIvbody=(ImageView)mView.findViewById(R.id.iv);
		mIvMain=(ImageView)mView.findViewById(R.id.main);
		mIvDelete=(ImageView)mView.findViewById(R.id.delete);
		// For a width of 100, the inner view asks for 95x95 while this tile is 90x90 with 5 pixels
		// of padding on each side.
		mView.setLayoutParams(new ViewGroup.LayoutParams(width-5, width-5));
		this.setLayoutParams(new ViewGroup.LayoutParams(width-10,width-10));
		this.setPadding(5, 5, 5, 5);
		wId=rowid;
		del=delCallback;
	
		this.addView(mView);
	}
    
    public long getRowId() {
    	return wId;
    }

	public void setEdt(boolean b) {
    	if (b) {
    		mIvDelete.setVisibility(View.VISIBLE);
    		mIvDelete.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The callback gets the tile itself, so the owner can remove it and read
					// getRowId to find the row it stands for.
					del.del(GoodPicView.this);
				}
			});
    	} else {
    		mIvDelete.setVisibility(View.GONE);
    	}
    }
	
	public Bitmap getBitmap(){
		return mIvbody.getDrawingCache();
	}
    
    public  void setMian(boolean b){
    	if(b){
    		mIvMain.setVisibility(View.VISIBLE);
    	}else{
    		// INVISIBLE keeps the marker's space in the layout, unlike GONE for the delete button.
    		mIvMain.setVisibility(View.INVISIBLE);
    	}
    }
    
    public  void setImage(Bitmap bitmap){
    	mIvbody.setImageBitmap(bitmap);
    }
}
