/*
 * Draws a stroked rectangle of fixed size lineW by lineH centred on a point that can be moved. The
 * setters store a value and call postInvalidate, so they may also be called from threads other
 * than the UI thread.
 */
package iec.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CaptureRectView extends View{
	private int lineX=2;
	private int lineY=2;
	private int lineW=0;
	private int lineH=0;
	private int color=0;
	private Paint paint=new Paint();
	public CaptureRectView(Context context,int lineW,int lineH) {
		super(context);
		paint.setColor(0xFF45FF);
		this.lineW=lineW;
		this.lineH=lineH;
	}
	/**
	 * The colour starts at 0, which is fully transparent, so nothing shows until a visible colour
	 * is set here.
	 */
	public void setColor(int color){
		this.color=color;
		this.postInvalidate();
	}
	public void setCoordinate(int x,int y){
		this.lineX=x;
		this.lineY=y;
		this.postInvalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// For lineW 100, lineH 60 and centre (200,150), the rectangle runs from (150,120) to
		// (250,180); integer halving drops a pixel when a size is odd.
		canvas.drawRect(lineX-lineW/2, lineY-lineH/2, lineX+lineW/2, lineY+lineH/2, paint);
	}
}
