/*
 * Custom view that draws a time chart with a 0% to 100% scale on the vertical axis and a
 * horizontal time axis. The time axis starts at the current time rounded down to the interval, and
 * a line joins the first two entries of the points list. Paints, paddings and the rounded start
 * time are set once in initPaints, called from each constructor. onSizeChanged stores the view
 * size in bounds, which every drawing helper reads. onDraw then paints background, grid, time axis
 * and curve in that order, so later layers sit on top.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeLineChangeView extends View {
    private final Context context;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Rect bounds;
    /**
     * Paddings are in pixels, assigned from dp values in initPaints; the left one leaves room for
     * the percentage labels and the bottom one for the time labels.
     */
    private int paddingTop = 0,paddingLeft = 0,paddingBottom = 0,paddingRight = 0;
    private float hours = 12;        //显示的时间间隔个数
    private int intervalMinutes = 10;   //时间间隔
    private Calendar startTime = Calendar.getInstance();
    ArrayList<TimePoint> points = new ArrayList<>();
    Paint textPaint = new Paint();
    Paint fillPaint = new Paint();

    public TimeLineChangeView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
        initPaints();
    }

    public TimeLineChangeView(Context context,AttributeSet attributeSet, int defAttr) {
        super(context,attributeSet,defAttr);
        this.context = context;
        initPaints();
    }

    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * With the defaults the axis spans 10 minutes times 12 = 7200 s; for a drawable width of 720
     * px that is 0.1 px per second, so a time 30 minutes after startTime lands 180 px right of
     * paddingLeft, and times before startTime fall left of the axis.
     */
    private float timeToX(Calendar calendar){
       int width = bounds.width();
        // Pixels per second across the drawable width
        float pxPerSecond = (width - paddingLeft - paddingRight) / (intervalMinutes * hours * 60);
        int unitS = (int)((calendar.getTimeInMillis() - startTime.getTimeInMillis())/1000);
        float x = unitS*pxPerSecond + paddingLeft;
        return x;
    }

    /**
     * Maps a fraction to y: 0 lies on the x axis at height minus paddingBottom, 1 at paddingTop
     * and 0.5 halfway between; values outside 0 to 1 land beyond the grid.
     */
    private float valueToY(float value){
        int height = bounds.height();
        float y = height - paddingBottom - (height - paddingTop - paddingBottom) * value;
        return y;
    }

    private void drawBackground(Canvas canvas){
        int width = bounds.width() - paddingLeft - paddingRight;
        int height = bounds.height() - paddingTop - paddingBottom;
        int colorPink = Color.argb(0, 230, 250, 255);
        fillPaint.setColor(colorPink);
        canvas.drawRect(paddingLeft,paddingTop,width + paddingLeft,height + paddingTop,fillPaint);
    }

    private void drawAxisTitle(Canvas canvas,float textHeight){
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(12));
        float x = dpToPx(2);
        canvas.rotate(90, x, textHeight);
        canvas.rotate(-90, x, textHeight);
    }

    private void drawHorizontalGrid(Canvas canvas){
        int width = bounds.width();
        int height = bounds.height();
        //x轴
        canvas.drawLine(0, height-paddingBottom, width, height-paddingBottom,linePaint);
        float labelY = height - paddingBottom;
        int levels = 10;       //水平格线个数
        // The 0% label's baseline sits 2 px above the axis, so the text rests just above the line.
        drawPercentLabel(canvas,labelY -2,"0%",true);
        float levelWidth = (height-paddingTop-paddingBottom)/(float)levels;
        float levelWidthX = width -paddingRight;

        for (int i=1; i<=levels; i++) {
            float y = height-i*levelWidth-paddingBottom;
            canvas.drawLine(paddingLeft, y, levelWidthX, y,linePaint);
            //百分比文字
            if(i == 5 ){
                drawPercentLabel(canvas,y,"50%",false);
            }
            else  if(i == 10 ){
                drawPercentLabel(canvas,y,"100%",false);
            }
        }
    }

    private void drawCurve(Canvas canvas){
        Paint curvePaint = new Paint();
        curvePaint.setColor(Color.GRAY);
        curvePaint.setStrokeWidth(dpToPx(1));
        curvePaint.setAntiAlias(true);
        curvePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Needs at least two points; draws one straight segment between the first two and ignores
        // any others.
        if(points.size() >1){
            canvas.drawLine(timeToX(points.get(0).time), valueToY(points.get(0).value),
                    timeToX(points.get(1).time), valueToY(points.get(1).value), curvePaint);
        }
    }

    private void drawPercentLabel(Canvas canvas,float y,String percentText,boolean isPercent){
        float x;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float xWidth = textPaint.measureText(percentText);
        // Every label ends 5 px left of paddingLeft; labels other than 0% move down by twice the
        // font descent so they sit lower against their grid line.
        if(!isPercent){
            x = paddingLeft - xWidth -5 ;
            y = y + 2*fontMetrics.descent;
        }else {
            x = paddingLeft - xWidth -5 ;
        }
        canvas.drawText(percentText, x, y, textPaint);
    }

    private void drawCenteredLabel(Canvas canvas,float x,float y,String label) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // fontMetrics.top is negative, so subtracting it puts the top of the text at y, just below
        // the axis line, while x centers the label on the tick.
        canvas.drawText(label, x - textPaint.measureText(label) / 2,
                y - fontMetrics.top,
                textPaint);
    }

    //x轴的右方文字
    private void drawLabelRight(Canvas canvas,float x,float y,String label) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(label, x +5 ,
                y - fontMetrics.top,
                textPaint);
    }

    private void drawTimeAxis(Canvas canvas){
        float x;
        int width = bounds.width();
        float y = bounds.height() - paddingBottom;
        //y轴
        canvas.drawLine(paddingLeft, 0, paddingLeft, bounds.height(),linePaint);
        //坐标轴起点时间
        timeFormat.setCalendar(startTime);
        String time = timeFormat.format(startTime.getTime());
        drawLabelRight(canvas, paddingLeft, y, time);
        int split = 1;
        // Each tick is recomputed from startTime rather than accumulated; with a 10:30 start and
        // the defaults, ticks fall every 10 minutes up to 12:30, and only even splits are labeled:
        // 10:50, 11:10 and so on through 12:30.
        while(split <= hours ) {
            Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(startTime.getTimeInMillis());
            calendar.add(java.util.Calendar.MINUTE,  intervalMinutes*split);
            x = timeToX(calendar);

            // Grid line for each interval
            canvas.drawLine(x, paddingTop, x,  y,linePaint);

            // Label every second interval
            if(split % 2 == 0 ) {
                timeFormat.setCalendar(calendar);
                drawCenteredLabel(canvas, x, y, timeFormat.format(calendar.getTime()));
            }
            split++;
        }
    }

    private  Paint linePaint = new Paint();
    private void initPaints() {
        // Round start time down to the interval.
        int mins = (int) (startTime.get(Calendar.MINUTE) / (float) intervalMinutes);
        mins = (int) (Math.floor(mins) * intervalMinutes);
        startTime.set(Calendar.MINUTE,mins);
        startTime.set(Calendar.SECOND, 0);
        // Grid
        linePaint.setColor(Color.GRAY);

         // dpToPx reads context, so the constructors must assign it before calling initPaints.
         paddingTop = dpToPx(4);paddingLeft = dpToPx(28);
         paddingBottom = dpToPx(16);paddingRight = dpToPx(16);

        // Text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(10));
        textPaint.setColor(Color.GRAY);

        // Fill
         fillPaint.setAntiAlias(true);
         fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
         fillPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = bounds.height();
        drawBackground(canvas);
        drawHorizontalGrid(canvas);
        drawTimeAxis(canvas);
        drawAxisTitle(canvas,dpToPx(20) );
        drawCurve(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every drawing helper reads bounds, which stays null until this first runs.
        bounds = new Rect(0, 0, w, h);
    }

    /**
     * value is placed by valueToY, so it is a fraction of the full scale, 0 on the axis and 1 at
     * the top.
     */
    public class TimePoint {
        Calendar time;

        float value;
    }
}
