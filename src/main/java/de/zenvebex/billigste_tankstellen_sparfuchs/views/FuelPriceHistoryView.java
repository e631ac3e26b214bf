/*
 * Draws a price-over-time chart for a FuelPriceGroup, or a centred empty text when there is no
 * data. On each draw, drawAxes paints price grid lines and time labels. updatePoints then turns
 * every entry into pixel coordinates in the shared PointList and stores priceRange and timeRange,
 * which onDraw reuses for a colour gradient. Exact groups become a stepped line; other groups get
 * a line with dots plus dashed upper and lower curves from each entry's max and min. The time
 * range comes from the data unless setGenerateMinMax(false) was called, in which case the values
 * from setMinTime and setMaxTime are used.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.prileza.FuelPrice;
import app.prileza.FuelPriceGroup;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FuelPriceHistoryView extends View implements FuelPriceGroup.Marker{

    private Paint textPaint, gridPaint, linePaint, dashPaint, pointPaint;
    private Path linePath, upperPath, lowerPath;
    private FuelPriceGroup priceHistory;

    /**
     * Cleared and refilled by updatePoints on every draw and size change. Holds pixel coordinates,
     * not prices.
     */
    PointList points;

    /**
     * Can be set from outside, but updatePoints overwrites both with the range it uses. After that
     * run, a minTime of -1 means no non-null entry was found.
     */
    private long minTime, maxTime;
    /**
     * True by default through initPaints. When false, getMinMaxTime returns minTime and maxTime as
     * they stand instead of scanning the data.
     */
    private boolean generateMinMax;

    private String emptyText = "no data available.";

    /**
     * Last ranges computed by updatePoints, which onDraw reads for the gradient. Both stay null
     * until updatePoints has run with a non-null history.
     */
    int[] priceRange;
    long[] timeRange;

    public FuelPriceHistoryView(Context context) {
        super(context);
        initPaints();
    }

    public FuelPriceHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FuelPriceHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns the fraction down from the graph top: the range maximum maps to 0 and the minimum to
     * 1. For a range of 1300 to 1500, a price of 1450 gives 1 - 150/200 = 0.25.
     */
    private float priceToY(int price, int[] priceRanges){
        return 1- (float)(price-priceRanges[0])/(priceRanges[1] - priceRanges[0]);
    }

    /**
     * 0 at range start and 1 at range end. With a single timestamp the span is 0, and every time
     * maps to 0.
     */
    private float timeToX(long time, long[] timeRange){
        if (timeRange[1] == timeRange[0]) return 0;
        return (float)(time-timeRange[0])/(timeRange[1] - timeRange[0]);
    }

    /**
     * Paints the price grid and labels, then time marks chosen by span. Spans under 60 hours get
     * six-hourly marks, spans under 8 days get weekdays, and longer spans get dates. The first two
     * modes can apply together.
     */
    private void drawAxes(Canvas c){
        int[] priceRanges = getMinMaxPrice();
        long[] timeRanges = getMinMaxTime();

        // One label per 10 price units before thinning. For 1389 to 1521 this gives 13, and the
        // loop below settles on step 3 because 13/3 = 4.
        int labelCount = (priceRanges[1] - priceRanges[0])/10;

        // smallest step that keeps the number of price labels at five or less
        int step;
        for(step = 1; labelCount / step > 5; step++){}

        /**
         * PRICE AXIS
         */


        for(int i = (int)(Math.floor(priceRanges[0]/10.)*10+9); i <= priceRanges[1]; i+=step * 10){
            // Labels start at the value ending in 9 just above the multiple of 10 below the
            // minimum, then advance by step*10. For 1389 to 1521 with step 3 they fall at 1389,
            // 1419, 1449, 1479 and 1509.
            float y = priceToY(i, priceRanges)*getGraphHeight() + getGraphTop();
            // Puts the baseline half a text height below the grid line so the label sits roughly
            // centred on it.
            float textY = textPaint.getTextSize()/2f + y;

            String priceString = FuelPrice.formatTwoDecimals(i);

            c.drawText(priceString, 0, textY
                    , textPaint);

            float textSize = textPaint.getTextSize();
            float textWidth = textPaint.measureText(priceString);

            // Draws a half-size 9 right after the formatted price, raised toward the top of the
            // label. It then restores the size so later text is unaffected.
            textPaint.setTextSize(textSize * 0.5f);
            c.drawText("9", textWidth, textY - textSize + textPaint.getTextSize() * 1.2f, textPaint);
            textPaint.setTextSize(textSize);

            c.drawLine(getGraphLeft(), y, getGraphLeft() + getGraphWidth(), y, gridPaint);
        }

        /**
         * TIME AXIS
         */


        long timeDiff = timeRanges[1] - timeRanges[0];

        // Holds the current clock time, so the first weekday pass runs only while now lies before
        // the range end.
        GregorianCalendar gc = new GregorianCalendar();

        // Read in Monday-to-Sunday order, index 0 to 6, by the day checks below.
        String[] shortWeekDays = getContext().getResources().getStringArray(R.array.weekdaysShort);

        boolean showTimes = false;

        // 1000L * 60 * 60 * 60 ms is 60 hours. The weekday test below is separate, so both modes
        // can be on at once.
        if(timeDiff < 1000L * 60 * 60 * 60) showTimes = true;

        boolean showWeekdays = false;
        boolean showDates = false;
        // 8 days is 691,200,000 ms, which still fits in an int.
        if(timeDiff < 1000 * 60 * 60 * 24 * 8){
            showWeekdays = true;
        }else{
            showDates = true;
        }

        if(showWeekdays) {

            while (gc.getTimeInMillis() < timeRanges[1]) {

                String weekday = "";

                // WEEKDAYS
                if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    weekday = shortWeekDays[0];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY){
                    weekday = shortWeekDays[1];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY){
                    weekday = shortWeekDays[2];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    weekday = shortWeekDays[3];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){
                    weekday = shortWeekDays[4];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    weekday = shortWeekDays[5];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weekday = shortWeekDays[6];
                }


                // Centres the label on the calendar's moment and draws it only if it fits wholly
                // between the graph's left and right edges.
                float x = getGraphLeft() + timeToX(gc.getTimeInMillis(), timeRanges) * getGraphWidth()
                        - textPaint.measureText(weekday) / 2.0f;

                if (x > getGraphLeft() && x + textPaint.measureText(weekday) <getGraphLeft() + getGraphWidth()) {
                    c.drawText(weekday
                            , x
                            , getHeight() -
                                    getBottomPadding()
                            , textPaint);
                }

                // The grid line sits 12 hours before the labelled moment. Lines at or left of the
                // graph edge are skipped.
                x = getGraphLeft() + timeToX(gc.getTimeInMillis() - (1000 * 60 * 60 * 12), timeRanges) * getGraphWidth();
                if (x > getGraphLeft())
                    c.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom()  - textPaint.getTextSize(), gridPaint);


                gc.setTimeInMillis(gc.getTimeInMillis() + 1000 * 60 * 60 * 24);
            }
        }

        if(showTimes){
            // Rewinds to midnight of the first day so marks fall at 0, 6, 12 and 18 o'clock. Marks
            // before the range start map left of the graph and fail the bounds checks.
            gc.setTimeInMillis(timeRanges[0]);
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);

            while(gc.getTimeInMillis() < timeRanges[1]){

                String time = gc.get(Calendar.HOUR_OF_DAY) + ":00";


                // SHOW A TIMELABEL EVERY 6 HOURS
                float x = getGraphLeft() + timeToX(gc.getTimeInMillis(), timeRanges) * getGraphWidth()
                        - textPaint.measureText(time) / 2.0f;
                if(x > getGraphLeft() && x + textPaint.measureText(time) <getGraphLeft() + getGraphWidth())
                    c.drawText(time
                            , x
                            , getHeight() -
                                    getBottomPadding()
                            , textPaint);


                x = getGraphLeft() + timeToX(gc.getTimeInMillis(), timeRanges) * getGraphWidth();
                if (x > getGraphLeft())
                    c.drawLine(x, getPaddingTop() + textPaint.getTextSize()* 1.2f, x,
                            getHeight() - getPaddingBottom() - (textPaint.getTextSize()) * 1.2f, gridPaint);

                // 86,400,000 / 4 = 21,600,000 ms, which is six hours.
                gc.setTimeInMillis(gc.getTimeInMillis() + ((1000 * 60 * 60 * 24) / 4));
            }
        }

        if(showWeekdays) {

            // Noon of each day centres the weekday label in that day's column, and the line drawn
            // 12 hours earlier marks midnight.
            gc.setTimeInMillis(timeRanges[0]);
            gc.set(Calendar.HOUR_OF_DAY, 12);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);

            while (gc.getTimeInMillis() < timeRanges[1]) {

                String weekday = "";

                // WEEKDAYS
                if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    weekday = shortWeekDays[0];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY){
                    weekday = shortWeekDays[1];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY){
                    weekday = shortWeekDays[2];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    weekday = shortWeekDays[3];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){
                    weekday = shortWeekDays[4];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    weekday = shortWeekDays[5];
                }else if(gc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weekday = shortWeekDays[6];
                }


                float x = getGraphLeft() + timeToX(gc.getTimeInMillis(), timeRanges) * getGraphWidth()
                        - textPaint.measureText(weekday) / 2.0f;

                if (x > getGraphLeft() && x + textPaint.measureText(weekday) <getGraphLeft() + getGraphWidth()) {
                    // Labels in this pass sit at the top, one text height below the padding,
                    // instead of at the bottom.
                    c.drawText(weekday
                            , x
                            , getPaddingTop() + textPaint.getTextSize()
                            , textPaint);
                }

                x = getGraphLeft() + timeToX(gc.getTimeInMillis() - (1000 * 60 * 60 * 12), timeRanges) * getGraphWidth();
                if (x > getGraphLeft())
                    c.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom()  - (textPaint.getTextSize()) * 1.2f, gridPaint);


                gc.setTimeInMillis(gc.getTimeInMillis() + 1000 * 60 * 60 * 24);
            }
        }

        if(showDates){

            // Whole days in the span. Dates mode needs at least 8 days, so this is 8 or more.
            int days = (int)(timeDiff / (1000 * 60 * 60 * 24));

            float labelSpace = textPaint.measureText("XX. XXXXX");
            // Thins the labels so neighbours about as wide as the sample string don't overlap. For
            // 30 days on 600 px with a 60 px sample, ceil(30 / 600 * 60) = 3 days per label. The
            // float width makes this float division.
            int daysPerLabel = (int)Math.ceil(days / getGraphWidth() * labelSpace);

            // The loop below advances by this many days, so a value of 0 or less would never reach
            // the range end.
            if(daysPerLabel <= 0) daysPerLabel = 1;

            System.out.println("DAYS: " + days);

            gc.setTimeInMillis(timeRanges[0]);
            gc.set(Calendar.HOUR_OF_DAY, 12);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);

            while (gc.getTimeInMillis() < timeRanges[1]) {

                float x;

                CharSequence dateString;
                // Day of month, a dot, then the abbreviated month name.
                dateString = DateFormat.format("d. MMM", gc.getTime());

                x = getGraphLeft() + timeToX(gc.getTimeInMillis(), timeRanges) * getGraphWidth()
                        - textPaint.measureText(dateString.toString()) / 2.0f;

                if (x > getGraphLeft() && x + textPaint.measureText(dateString.toString()) <getGraphLeft() + getGraphWidth()) {
                    c.drawText(dateString.toString()
                            , x
                            , getHeight() -
                                    getBottomPadding()
                            , textPaint);
                }

                gc.add(Calendar.DAY_OF_MONTH, daysPerLabel);
            }
        }



    }

    /**
     * Recomputes the ranges and pixel points from priceHistory. The list stays empty when there is
     * no history or no non-null entry.
     */
    private void updatePoints(){
        points.clear();

        if(priceHistory == null) return;

        priceRange = getMinMaxPrice();
        timeRange = getMinMaxTime();
        minTime = timeRange[0];
        maxTime = timeRange[1];


        // -1 is the marker getMinMaxTime returns when no entry has a time. With
        // setGenerateMinMax(false), this is whatever setMinTime stored.
        if(minTime == -1) return;

        float lastAbsolutePointY = -1;
        for(FuelPrice val:priceHistory){

            /**
             * CALCULATE COORDINATES
             */

            float xPercentage = timeToX(val.getTime(), timeRange);
            float yPercentage = priceToY(val.getPrice(), priceRange) ;

            float absolutePointX = getGraphLeft() + xPercentage * getGraphWidth();
            float absolutePointY = getGraphTop() + yPercentage * getGraphHeight();

            // For exact histories, a point at the new x with the previous y comes first. This
            // makes the line run flat and then step, holding each price until it changes. -1 marks
            // that no earlier point exists yet.
            if(lastAbsolutePointY != -1){
                if(priceHistory.isExact())
                    points.add(new CurvePoint(absolutePointX, lastAbsolutePointY, false));
            }


            CurvePoint curvePoint = new CurvePoint(absolutePointX, absolutePointY, true);

            // Non-exact entries also get y values for their max and min, which onDraw joins into
            // the two dashed curves.
            if(!priceHistory.isExact()){
                curvePoint.setHighY(getGraphTop() + priceToY(val.getMax(), priceRange) * getGraphHeight());
                curvePoint.setLowY(getGraphTop() + priceToY(val.getMin(), priceRange) * getGraphHeight());
            }

            points.add(curvePoint);




            lastAbsolutePointY = absolutePointY;
        }

        // Extend the last price to the end of the time range
        if(priceHistory.isExact() && lastAbsolutePointY != -1) {
            // The range end maps to 1, the right edge of the graph, unless the span is 0, where
            // timeToX returns 0.
            float xPercentage = timeToX(timeRange[1], timeRange);
            float absolutePointX = getGraphLeft() + xPercentage * getGraphWidth();
            points.add(new CurvePoint(absolutePointX, lastAbsolutePointY, false));
        }
    }

    /**
     * Runs from every constructor before anything is drawn. Colours come from resources, and the
     * dash pattern is 7 dp on and 5 dp off.
     */
    private void initPaints(){
        generateMinMax = true;
        points = new PointList();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dpToPx(12));

        linePaint.setColor(getContext().getResources().getColor(R.color.material_primary));
        dashPaint.setColor(getContext().getResources().getColor(R.color.material_primary));
        dashPaint.setPathEffect(new DashPathEffect(new float[] {dpToPx(7), dpToPx(5)}, 0));

        gridPaint.setColor(getContext().getResources().getColor(R.color.grey_light));
        gridPaint.setStrokeWidth(dpToPx(1));

        linePaint.setStrokeWidth(dpToPx(2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint.setStrokeWidth(dpToPx(1));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);

        pointPaint.setColor(getContext().getResources().getColor(R.color.material_primary));
        pointPaint.setStyle(Paint.Style.FILL);

        linePath = new Path();
        upperPath = new Path();
        lowerPath = new Path();

    }

    private float getBottomPadding() {
        return dpToPx(5);
    }

    private float getGraphHeight() {
        // Leaves one text height at the bottom for time labels, plus 5 dp of padding at the top
        // and bottom.
        return getHeight() - textPaint.getTextSize() - getTopPadding() - getBottomPadding();
    }

    private float getGraphLeft() {
        // Reserves room for the price labels: the width of zero formatted as a price, plus two
        // spaces.
        return getLeftPadding()+ textPaint.measureText(FuelPrice.formatTwoDecimals(0) + "  ");
    }

    private float getGraphTop() {
        return getTopPadding();
    }

    private float getGraphWidth() {
        // Subtracts the width of a fixed sample string and both side paddings from the view width.
        return getWidth() - textPaint.measureText("0,000") - getLeftPadding() - getRightPadding();
    }

    private float getLeftPadding() {
        return dpToPx(5);
    }

    /**
     * Uses each entry's price for exact groups and its min and max otherwise, then widens by 10 on
     * each side. The span is therefore always at least 20, so priceToY never divides by zero. For
     * example, prices from 1399 to 1459 give 1389 to 1469.
     */
    private int[] getMinMaxPrice(){
        int min = -1;
        int max = -1;

        for(FuelPrice val:priceHistory){
            int newMin = val.getMin();
            int newMax = val.getMax();

            if(priceHistory.isExact()){
                newMin = val.getPrice();
                newMax = val.getPrice();
            }

            if(val == null) continue;
            if(min == -1){
                min = newMin;
                max = newMax;
            }else{
                if(min > newMin) min = newMin;
                if(max < newMax) max = newMax;
            }
        }

        min = min - 10;
        max = max + 10;


        return new int[]{min, max};
    }

    /**
     * Returns both values as -1 when there are no non-null entries.
     */
    private long[] getMinMaxTime(){

        if(!isGenerateMinMax())
            return new long[] {minTime, maxTime};

        long min = -1;
        long max = -1;

        for(FuelPrice val:priceHistory){

            if(val == null) continue;

            long newMin = val.getTime();
            long newMax = val.getTime();

            if(min == -1){
                min = newMin;
                max = newMax;
            }else{
                if(min > newMin) min = newMin;
                if(max < newMax) max = newMax;
            }
        }


        return new long[]{min, max};
    }

    private float getRightPadding() {
        return dpToPx(5);
    }

    private float getTopPadding() {
        return dpToPx(5);
    }

    public boolean isGenerateMinMax() {
        return generateMinMax;
    }

    public String getEmptyText() {
        return emptyText;
    }
    public long getMinTime() {
        return minTime;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null or empty group shows only the empty text, and only when that text is not blank.
        if(priceHistory == null || priceHistory.size() == 0){
            if(emptyText != null && !emptyText.trim().equals("")){
                float textWidth = textPaint.measureText(emptyText);
                // A baseline at (height + textSize) / 2 puts the text roughly in the vertical
                // middle.
                canvas.drawText(emptyText, (getWidth() - textWidth)/2, (getHeight() + textPaint.getTextSize())/2, textPaint);
            }
            return;
        }

        drawAxes(canvas);




        float graphHeight = getGraphHeight();

        // Must run before the gradient below, because it sets priceRange for the current data and
        // size.
        updatePoints();


        // The gradient runs from orange at price 1500 to green at 1300 on this chart's scale.
        // CLAMP keeps the end colours beyond those prices.
        float upperPriceY = getGraphTop() + priceToY(1500, priceRange) * graphHeight;
        float lowerPriceY = getGraphTop() + priceToY(1300, priceRange) * graphHeight;

        int startColor = getContext().getResources().getColor(R.color.orange);
        int endColor = getContext().getResources().getColor(R.color.green_bright);

        LinearGradient gradient = new LinearGradient(0, upperPriceY, 0, lowerPriceY, new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        linePaint.setShader(gradient);
        pointPaint.setShader(gradient);
        dashPaint.setShader(gradient);


        linePath.reset();
        upperPath.reset();
        lowerPath.reset();

        // The first point starts each path and later points extend them. A high or low y of 0
        // counts as unset and is left out; exact histories never set them, so their dashed paths
        // stay empty.
        int counter = 0;
        for(CurvePoint point:points){
            if(counter == 0){
                linePath.moveTo(point.x, point.y);

                if(point.getHighY() != 0)
                    upperPath.moveTo(point.getX(), point.getHighY());

                if(point.getLowY() != 0)
                    lowerPath.moveTo(point.getX(), point.getLowY());
            }else{

                linePath.lineTo(point.getX(), point.getY());

                if(point.getHighY() != 0)
                    upperPath.lineTo(point.getX(), point.getHighY());
                if(point.getLowY() != 0)
                    lowerPath.lineTo(point.getX(), point.getLowY());
            }
            counter++;
        }

        canvas.drawPath(linePath, linePaint);
        canvas.drawPath(upperPath, dashPaint);
        canvas.drawPath(lowerPath, dashPaint);

        // Dots are drawn only for non-exact data, one per point.
        if(!priceHistory.isExact()){
            for(CurvePoint point:points){
                canvas.drawCircle(point.getX(), point.getY(), dpToPx(3), pointPaint);
            }
        }



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Pixel points depend on the view size. onDraw recomputes them as well.
        updatePoints();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Pass false together with setMinTime and setMaxTime to fix the time axis instead of deriving
     * it from the data.
     */
    public void setGenerateMinMax(boolean generateMinMax) {
        this.generateMinMax = generateMinMax;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    /**
     * Pixel position of one chart point. highY and lowY stay 0 unless set, and onDraw treats 0 as
     * absent.
     */
    public class CurvePoint {
        private float x, y;
        private float highY, lowY;

        public CurvePoint(float x, float y, boolean compound){
            this.x = x;
            this.y = y;
        }

        public float getHighY() {
            return highY;
        }

        public void setHighY(float highY) {
            this.highY = highY;
        }

        public float getLowY() {
            return lowY;
        }

        public void setLowY(float lowY) {
            this.lowY = lowY;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public class PointList extends ArrayList<CurvePoint>{}

    /**
     * Only stores the group and requests a redraw. The ranges and points are rebuilt during
     * onDraw.
     */
    public void setPriceHistory(FuelPriceGroup priceHistory) {
        this.priceHistory = priceHistory;
        invalidate();
    }


}
