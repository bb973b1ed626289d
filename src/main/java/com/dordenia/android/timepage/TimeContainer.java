/*
 * A view that draws the current time as hour and zero-padded minute, with a shortened full-style
 * date below it, in white bold text whose size a two-finger pinch can grow or shrink. The
 * constructor registers the view with a new TickDispatcher, so each refresh rebuilds both strings
 * and requests a layout. onMeasure then sizes the view from the text bounds and onDraw draws both
 * lines. Text, sizes, paints and touch state are static, so all instances share them. Call
 * unregister to drop the broadcast receiver.
 */
package com.dordenia.android.timepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeContainer extends View implements Refreshable {
    private static TimeListener listener;
    private static String timeText = "";
    private static String dateText = "";
    /**
     * Replaced in the constructor by a quarter of the display width.
     */
    private static float timeSize = 74 - 1;
    private static float dateSize = 20;
    private static Paint timePaint = new Paint();
    private static Paint datePaint = new Paint();
    /**
     * Added to each measured text height and also feeds the width margin in onMeasure.
     */
    private static int padding = 12;
    /**
     * Pulls the date baseline up toward the time line in onDraw.
     */
    private static int gap = 5;
    private static WindowManager windowManager;
    private static boolean dragging = false;
    private static int deltaX = 0;
    private static int deltaY = 0;
    private static int lastRawX = 0;
    private static int lastRawY = 0;
    private static boolean multiTouch = false;
    private static int startX0 = 0;
    private static int startX1 = 0;
    private static int startY0 = 0;
    private static int startY1 = 0;
    private static int startSpanX = 0;
    private static int startSpanY = 0;
    private static int pointerX0 = 0;
    private static int pointerX1 = 0;
    private static int pointerY0 = 0;
    private static int pointerY1 = 0;
    /**
     * Counts multi-pointer events, and every fifth one resets the pinch baseline.
     */
    private static int moveCount = 0;
    private final TickDispatcher dispatcher;
    private Context context;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private Typeface typeface;
    private float density;

    public TimeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC.TTF");
        timePaint.setTypeface(typeface);
        datePaint.setTypeface(typeface);
        density = getResources().getDisplayMetrics().density;
        // Integer division, so a 1080-pixel-wide display gives time text 270 and date text 54.
        timeSize = windowManager.getDefaultDisplay().getWidth() / 4;
        dateSize = timeSize / 5;
        dispatcher = new TickDispatcher(context);
        dispatcher.addListener(this);
        timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
        dateFormat = createDateFormat();

        // The strings are filled before the paints are sized, so the first measure pass has real
        // text.
        updateTime();
        applyTextSizes();
    }

    /**
     * Returns the height of the text's tight bounds plus padding. It is the time baseline in
     * onDraw and part of each line's height in onMeasure.
     */
    private static int measureTextHeight(String text, Paint paint)
    {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height() + padding;
    }

    private static void configurePaint(float textSize, Paint p) {
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setTextSize(textSize);
        p.setFakeBoldText(true);
    }

    /**
     * Static, so one listener is shared by every instance.
     */
    public static void setListener(TimeListener listener) {
        TimeContainer.listener = listener;
    }

    /**
     * Shortens the locale's FULL pattern by turning full month and weekday names into short ones,
     * so "EEEE, MMMM d, y" becomes "EEE, MMM d, y". If the platform returns a format that is not a
     * SimpleDateFormat, it falls back to MEDIUM.
     */
    private static DateFormat createDateFormat() {
        try {
            SimpleDateFormat fmt = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL);
            fmt = new SimpleDateFormat(fmt.toPattern().replace("MMMM", "MMM").replace("EEEE", "EEE"));
            return fmt;
        }
        catch(ClassCastException e) {
            return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        }
    }

    private void updateTime() {
        Date date = new Date();
        Calendar now = Calendar.getInstance();
        // Minutes are padded to two digits but the 24-hour value is not, so 09:05 shows as 9:05
        // and 21:05 as 21:05.
        String minutes = now.get(Calendar.MINUTE) < 10 ? "0" + now.get(Calendar.MINUTE) : String.valueOf(now.get(Calendar.MINUTE));
        timeText = now.get(Calendar.HOUR_OF_DAY) + ":" + minutes;
        // Uses the current default zone, so the date follows a time zone change on the next
        // refresh.
        dateFormat.setTimeZone(now.getTimeZone());
        dateText = dateFormat.format(date);
        invalidate();
    }

    private static void applyTextSizes() {
        configurePaint(timeSize, timePaint);
        configurePaint(dateSize, datePaint);
    }

    @Override
    public final void refresh() {
        updateTime();
        // The text width can change, as from 9:59 to 10:00, so the view must be measured again.
        requestLayout();
    }

    public final void unregister() {
        dispatcher.removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paints are static and a pinch may have changed the sizes, so they are reapplied
        // before each draw.
        applyTextSizes();

        //Calculate text position
        int timeY = measureTextHeight(timeText, timePaint);
        canvas.drawText(timeText, 0, timeY, timePaint);

        // The date baseline sits one date-line height below the time baseline, less the gap. With
        // a time height of 100 and a date height of 30, it lands at 125.
        int dateY = timeY + measureTextHeight(dateText, datePaint) - gap;
        canvas.drawText(dateText, 0, dateY, datePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect bounds = new Rect();
        timePaint.getTextBounds(timeText, 0, timeText.length(), bounds);
        // The width is the text bounds plus 17 with padding at 12.
        int timeTextWidth = bounds.width() + (padding-5) + 10;

        int height = measureTextHeight(timeText, timePaint) + measureTextHeight(dateText, datePaint);
        setMeasuredDimension(timeTextWidth, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();

        // With two or more pointers, the baseline span is taken on the first such event and then
        // every fifth, so the comparison below sees only recent spread.
        if(e.getPointerCount() >= 2) {
            if(moveCount % 5 == 0) {
                multiTouch = true;
                startX0 = (int) e.getX(0);
                startX1 = (int) e.getX(1);
                startY0 = (int) e.getY(0);
                startY1 = (int) e.getY(1);
                startSpanX = Math.abs(startX0 - startX1);
                startSpanY = Math.abs(startY0 - startY1);
                moveCount = 0;
            }

            moveCount ++;
        }
        else {
            multiTouch = false;
        }

        switch (action) {
        case MotionEvent.ACTION_UP:
            // Ends a drag by stepping the time size down 5 and the date size down 3, then clears
            // the drag deltas.
            if(dragging) {
                timeSize = timePaint.getTextSize() - 5;
                dateSize = datePaint.getTextSize() - 3;
                applyTextSizes();
                requestLayout();
                invalidate();

                dragging = false;
                deltaX = 0;
                deltaY = 0;
            }
            multiTouch = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if(multiTouch) {
                pointerX0 = (int) e.getX(0);
                pointerX1 = (int) e.getX(1);
                pointerY0 = (int) e.getY(0);
                pointerY1 = (int) e.getY(1);

                // As the fingers spread, both sizes grow while either one is under its cap. On a
                // 1080-pixel display the caps are 270 for time and 54 for date.
                if(startSpanX < Math.abs(pointerX0 - pointerX1) || startSpanY < Math.abs(pointerY0 - pointerY1)) {
                    if(timeSize < windowManager.getDefaultDisplay().getWidth() / 4 || dateSize < windowManager.getDefaultDisplay().getWidth() / 20) {
                        timeSize = timePaint.getTextSize() + 5;
                        dateSize = datePaint.getTextSize() + 0.5f;
                        applyTextSizes();
                        requestLayout();
                        invalidate();
                    }
                }
                else if(startSpanX > Math.abs(pointerX0 - pointerX1) || startSpanY > Math.abs(pointerY0 - pointerY1)) {
                    // As the fingers close, both sizes shrink while either one is above its floor.
                    // On a 1080-pixel display the floors are 120 for time and 40 for date.
                    if(timeSize > windowManager.getDefaultDisplay().getWidth() / 9 || dateSize > windowManager.getDefaultDisplay().getWidth() / 27) {
                        timeSize = timePaint.getTextSize() - 5;
                        dateSize = datePaint.getTextSize() - 0.5f;
                        applyTextSizes();
                        requestLayout();
                        invalidate();
                    }
                }
            }

            if(dragging){
                // Movement since the last event is measured in screen coordinates, positive when
                // the finger moves left or up.
                deltaX = (int) (lastRawX - e.getRawX());
                deltaY = (int) (lastRawY - e.getRawY());

                lastRawX = (int) e.getRawX();
                lastRawY = (int) e.getRawY();
            }

            break;
        }

        // Consumes every event, so the view keeps receiving the move and up events that follow.
        return true;
    }
}
