/*
 * Layout that remembers its size and, after each size change, asks the preview view found by
 * initComponents to measure itself with that size on a later message of the UI thread.
 */
package com.ralleto.platform.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralleto.platform.android.view.DPTZPreviewView;

public class SingleCameraLayout extends RelativeLayout 
{
	private DPTZPreviewView preview;	
	private int canvasWidth;
	private int canvasHeight;
	
	public SingleCameraLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Must be called after the child views exist, for example after inflation. Until then preview
	 * is null and the posted resize does nothing.
	 */
	public void initComponents(int previewID) 
	{		
		preview = (DPTZPreviewView) findViewById(previewID);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The stored size changes only when the width changes. A change of height alone keeps the
		// previous height.
		if (w != canvasWidth)
		{			
			canvasHeight = h;
			canvasWidth = w;
		}
		
		// Posting defers the measure until after onSizeChanged has returned.
		post(new Runnable()
		{
			@Override
			public void run() 
			{				
				if (preview != null)
					preview.measure(canvasWidth, canvasHeight);
			}
			
		});	
	}		
}
