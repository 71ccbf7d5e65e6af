package zalvalin.pingan.ai.cameraview.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Keep;

import hc.mhis.paic.com.essclibrary.scancode.DisplayUtil;

/**
 * Draws a white overlay with a transparent circular hole and a colored ring around the hole.
 */
@Keep
public class DrawFaceView extends View {
    @Keep
    public float circleX = 0f, circleY = 0f, circleRadius = 0f;

    @Keep
    public float borderWidth = 0f;
    @Keep
    public int borderColor = Color.parseColor("#1E87DE");
    @Keep
    public Paint paint;

    @Keep
    public float horizontalOffset = 0f;

    @Keep
    public float topOffset = 0f;

    @Keep
    public DrawFaceView(Context context) {
        this(context, null);
    }

    @Keep
    public DrawFaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Keep
    public DrawFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Keep
    private void init(Context context) {
        paint = new Paint();
        borderWidth = DisplayUtil.dip2px(context, 10);
        horizontalOffset = DisplayUtil.dip2px(context, 15);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        // Centered on the screen's width, not the view's, 280dp from the top. Must run after
        // borderWidth and horizontalOffset are set, because the radius is derived from them.
        setCirclePosition(point.x / 2f, DisplayUtil.dip2px(context, 280));
    }

    /**
     * get radius
     */
    @Keep
    public int getRadius() {
        // Outer edge of the ring, not the hole's radius.
        return (int) (circleRadius + borderWidth);
    }

    /**
     * get circle X
     */
    @Keep
    public int getCircleX() {
        return (int) circleX;
    }

    /**
     * get circle Y
     */
    @Keep
    public int getCircleY() {
        return (int) circleY;
    }

    /**
     * draw background and border
     */
    @Override
    @Keep
    public void onDraw(Canvas canvas) {
        // Order matters: the ring is painted over the background after the hole is cut.
        drawBackgroundCircle(canvas);
        drawRound(canvas);
    }

    /**
     * set circle position
     */
    @Keep
    public void setCirclePosition(float cX, float cY) {
        circleX = cX;
        circleY = cY;
        // Leaves horizontalOffset between the ring and each side when cX is half the width. For
        // example, cX 540 with a 30px border and a 45px offset gives radius 465, and the ring ends
        // at 495.
        circleRadius = cX - borderWidth - horizontalOffset;
        invalidate();
    }

    @Keep
    public void updateBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * Fill the view white and cut the circle out of it with XOR
     */
    @Keep
    private void drawBackgroundCircle(Canvas canvas) {
        paint.setAntiAlias(true);             //set brush edge Anti-aliasing effect
        canvas.drawColor(Color.WHITE);    //fill the canvas


        paint.setStyle(Paint.Style.FILL);   //set  style of inside of the brush
        paint.setColor(Color.BLACK);        //setup  color of brush
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR)); //set the '  XOR'

        // Where the opaque circle overlaps opaque white, XOR leaves the pixels transparent.
        canvas.drawCircle(circleX, circleY, circleRadius, paint);

        // The paint is shared with drawRound, which would otherwise also draw in XOR mode.
        paint.setXfermode(null);      //reset the transfer mode
    }

    @Keep
    private void drawRound(Canvas canvas) {
        paint.setAntiAlias(true);             //set brush edge Anti-aliasing effect
        paint.setStrokeWidth(borderWidth);    //set brush width
        paint.setStyle(Paint.Style.STROKE);   //set stroke style
        paint.setColor(borderColor);             //set color of brush  border
        // A stroke is centered on its path, so adding half the width places the ring between
        // circleRadius and circleRadius + borderWidth.
        canvas.drawCircle(circleX, circleY, circleRadius + borderWidth * 0.5f, paint);
    }
}
