/*
 * Draws a translucent dark overlay across the whole display with a rounded-rectangle hole around a
 * target area, so that one spot stays highlighted. initWithPointAndSize renders the overlay once
 * into a screen-sized bitmap, and onDraw only copies that bitmap, so it must run before the first
 * draw. removeSpotlightsInView takes these overlays out of a container.
 */
package com.tallalin.high5poker.uiHelpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HFSpotLight extends ImageView {

    Point mStartPoint;
    int mWidthX;
    int mHeightY;
    Activity mActivity;
    private Canvas mCanvas;
    private Bitmap bmp;


    public HFSpotLight(Activity activity) {
        super(activity);
        mActivity = activity;

    }

    public void initWithPointAndSize(Point startPoint, int widthX, int heightY)  {
        this.mStartPoint = startPoint;
        this.mWidthX = widthX;
        this.mHeightY = heightY;

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The bitmap matches the display's pixel size, so the overlay covers the screen when drawn
        // at 0,0.
        bmp = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(bmp);
        Paint paint = new Paint();
        Path path = new Path();
        // Pads the target by 10 px on each side. A point of (100,200) with a size of 50×30 leaves
        // a hole from (90,190) to (160,240), with corners rounded by 15.
        RectF rectF = new RectF(mStartPoint.x - 10,mStartPoint.y - 10,  mStartPoint.x + 10 + mWidthX, mStartPoint.y + 10 +mHeightY );
        path.addRoundRect(rectF, 15, 15, Path.Direction.CCW);
        // DIFFERENCE clips the path out, so the fill below covers everything except the hole.
        mCanvas.clipPath(path, Region.Op.DIFFERENCE);
        paint.setColor(Color.parseColor("#88000000"));
        mCanvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), paint);

    }

    @Override
    protected void onDraw(Canvas canvas)  {
        canvas.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(0,0,bmp.getWidth(),bmp.getHeight()), null);
    }

    public static void removeSpotlightsInView(View view){
        // The view must be a ViewGroup, and only its direct children are checked.
        int childCount = ((ViewGroup)view).getChildCount();
        // Walk backwards so removing a child does not skip the next one
        for(int i=childCount-1;i>=0;i--){
            View v = ((ViewGroup)view).getChildAt(i);
            if(v instanceof HFSpotLight)                 {
                ((ViewGroup)view).removeView(v);
            }
        }
    }
}
