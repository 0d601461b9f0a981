/*
 * A custom view that paints a square clock face and turns a drag around the dial into a start and
 * end time. It draws a background image (a drawable resource or a file path kept in shared
 * preferences), a frame, a logo, optional live hour and minute hands, and red arcs for the chosen
 * span. The class reads no touch events itself. The public fields iCurClickStatus, dbInitAngle and
 * dbCurAngle hold the drag state. setTime converts them into calStartTime and calEndTime, and
 * onDraw renders the arcs and labels from the same fields. When no drag is under way, a running
 * timer stored through MyClockTimerManager is drawn instead.
 */
package com.zaldador.myclockads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import com.zaldador.myclockads.alarm.MyClockTimerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class DrawClock extends View {
    
    /**
     * getMeasuredWidth is still 0 before the first measure pass, so this initBmp call builds
     * nothing. The bitmaps are created by the call in onDraw. PREFS_PKG here is still the static
     * default, because only onDraw replaces it with the package name.
     */
    public DrawClock(Context context) {
        super(context);
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_PKG, Context.MODE_PRIVATE);       
        initBmp(settings);
    }
    
    /**
     * min is the shorter measured side, and every bitmap is sized from it. The frame is min by
     * min, the logo min/8, and the hands have fixed widths of 14 and 10 px with lengths min/4 and
     * min/3. Each group is built only while its field is null, so a later size change does not
     * rescale the cached bitmaps.
     */
    private void initBmp(SharedPreferences settings) {
        //!!Get smaller height or width as min
        min = this.getMeasuredWidth();
        // For a 480x800 view, min becomes 480.
        if (min > this.getMeasuredHeight()) 
            min = this.getMeasuredHeight();
        
        // The min > 0 guard matters because Bitmap.createScaledBitmap rejects a zero width or
        // height, which is the case before layout.
        if (min > 0 && bmpClockFrame == null) {
            BitmapDrawable bmpDraw = (BitmapDrawable)getResources().getDrawable(R.drawable.clockframe);
            bmpClockFrame = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), min, min, true);
            
            bmpDraw = (BitmapDrawable)getResources().getDrawable(R.drawable.logo);
            bmpLogo = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), min/8, min/8, true);
        
            bmpDraw = (BitmapDrawable)getResources().getDrawable(R.drawable.hand);
            // With min 480, the hour hand is 14x120 px and the minute hand 10x160 px, both scaled
            // from the same source image.
            bmpClockHand = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), 14, min/4, true);
            bmpClockMinuteHand = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), 10, min/3, true);
        }
        
        if (min >0 && bmpBackground == null) {
            String sType = settings.getString(PREFS_NAME_RESTYPE, "RES");
            if (sType.equals("RES")) {
                // The drawable id is stored as a long and cast back to int. It falls back to
                // clockblank when no id is saved.
                long lClockID = settings.getLong(PREFS_NAME_CLOCKID, R.drawable.clockblank);
                try {
                    BitmapDrawable BmpDrawable = (BitmapDrawable)getResources().getDrawable((int) lClockID);
                    bmpBackground = BmpDrawable.getBitmap();
                }
                catch (NotFoundException e) {
                    Toast.makeText(getContext(), "The last background picture not found", Toast.LENGTH_LONG).show();
                    bmpBackground = getDefaultBitmap(getResources(), settings);
                }
            }
            else if (sType.equals("SDCARD")) {
                // With the empty default path, decodeFile hits a FileNotFoundException, which it
                // catches as an IOException and returns null. That case reaches the null check
                // below without a toast.
                String sFilePath = settings.getString(PREFS_NAME_SDFILEPATH, "");
                try {
                    File pictureFile = new File(sFilePath);
                    bmpBackground = decodeFile(pictureFile);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "The last background picture not found", Toast.LENGTH_LONG).show();
                    bmpBackground = getDefaultBitmap(getResources(), settings);
                } catch (java.lang.OutOfMemoryError error) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        bmpBackground = BitmapFactory.decodeFile(sFilePath, options);
                    } catch(java.lang.OutOfMemoryError e) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            bmpBackground = BitmapFactory.decodeFile(sFilePath, options);
                        } catch(java.lang.OutOfMemoryError er) {
                            Toast.makeText(getContext(), "The last background picture is too big", Toast.LENGTH_LONG).show();
                            bmpBackground = getDefaultBitmap(getResources(), settings);
                        }
                    } 
                }
            }
            
            //Cut the bitmap to square
            if (bmpBackground==null) bmpBackground = getDefaultBitmap(getResources(), settings);
            // The background is centre-cropped to a square on its shorter side. For a 600x800
            // image, bmin is 600 and the crop starts at x 0, y 100, taking 600x600.
            int bmin = bmpBackground.getHeight();
            if (bmin>bmpBackground.getWidth()) 
                bmin = bmpBackground.getWidth();
            bmpBackground = Bitmap.createBitmap(bmpBackground, (bmpBackground.getWidth()-bmin)/2, 
                    (bmpBackground.getHeight()-bmin)/2, bmin, bmin);
            // The square is then scaled to min so it lines up exactly with the frame bitmap.
            bmpBackground = Bitmap.createScaledBitmap(bmpBackground, min, min, true);
        }
    }
    
    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f){
        // Decodes in two passes. The first pass with inJustDecodeBounds reads only the image size,
        // and the second decodes with a power-of-two inSampleSize. The stream is reopened because
        // the first pass consumes it. Any IOException leaves b null, and the caller treats null as
        // a missing file.
        Bitmap b = null;
        
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            //Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The limit is the view's measured width, not min.
            int IMAGE_MAX_SIZE = this.getMeasuredWidth();
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // scale is 2 raised to the rounded log base 0.5 of limit/largest side. For a limit
                // of 480 and a 2000x1500 image: 480/2000 = 0.24, log ratio about 2.06, rounds to
                // 2, scale 4, giving about 500x375. Images no larger than the limit keep scale 1.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
                        (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (IOException e) {}
        return b;
    }
    
  //Reset the Data
    public void resetData() {
        // Returns the view to the idle INIT state. Angles and the accumulated turn are cleared,
        // and the start and end calendars are replaced with fresh instances set to now.
        // isClockwise is left as it was.
        m_Calendar = Calendar.getInstance();
        iCurClickStatus = CLICK_STATUS_INIT;
        dbCurAngle = 0.0;
        dbOldAngle = 0.0;
        dbInitAngle = 0.0;
        iRound = 0;
        
        strStartClockText = null;
        lgStartTime = 0;
        calStartTime = Calendar.getInstance();
        
        strEndClockText = null;
        lgEndTime = 0;
        calEndTime = Calendar.getInstance();
        
        dbMeasureAngle = 0.0;
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        // PREFS_PKG is static and is overwritten on every draw. drawClockText later reads it to
        // open the same preferences file.
        PREFS_PKG = getContext().getPackageName();
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_PKG, Activity.MODE_PRIVATE);  
        // This call is where the bitmaps are actually built, since the view has been measured by
        // now.
        initBmp(settings);
        
        canvas.drawColor(Color.BLACK);
        // One Paint is shared with drawArc and drawClockText, and each of them sets its own colour
        // and stroke width before drawing.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        
        // Later draws paint over earlier ones: background, frame, logo, hands, labels, arcs, and
        // finally the red start line.
        drawBackground(canvas);
        
        drawClockFrame(canvas);
        drawLogo(canvas);
        
        // The live hands are drawn only when this preference is true; it defaults to false.
        if (settings.getBoolean(PREFS_NAME_SHOWCLOCKHAND, false))
            drawRealClock(canvas);
        
        // During a drag, the labels come from the calendars that setTime filled. Only in the idle
        // state is a stored running timer shown.
        if (iCurClickStatus != CLICK_STATUS_INIT)
            drawClockText(canvas, paint);
        else if (MyClockTimerManager.getTimerStoreIsRunning(settings))
        {
            // 43200000 ms is 12 hours. A shorter span fits on the dial as an arc, while a longer
            // one is drawn as a full circle.
            if (MyClockTimerManager.getTimerStoreEndTime(settings) - 
                    MyClockTimerManager.getTimerStoreStartTime(settings) < 43200000) //12*3600*1000
            {
                // getAngleByTimeInmillis also loads each calendar with the stored time, so
                // drawClockText below labels those same times.
                double dbStartAngle = getAngleByTimeInmillis(calStartTime, MyClockTimerManager.getTimerStoreStartTime(settings));
                double dbEndAngle = getAngleByTimeInmillis(calEndTime, MyClockTimerManager.getTimerStoreEndTime(settings));
                drawClockText(canvas, paint);
                
                // A start angle after the end angle means the span crosses 12 o'clock. For 10:00
                // (300°) to 2:00 (60°), it is drawn as 0–60° plus 300–360°.
                if ( dbStartAngle > dbEndAngle)
                {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, 0, dbEndAngle, true, dbCurAngle);
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbStartAngle, 360, false, dbCurAngle);
                }
                else
                {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbStartAngle, dbEndAngle, true, dbCurAngle);
                }
            }
            else //12hours 
            {
                calStartTime.setTimeInMillis(MyClockTimerManager.getTimerStoreStartTime(settings));
                calEndTime.setTimeInMillis(MyClockTimerManager.getTimerStoreEndTime(settings));
                drawClockText(canvas, paint);
                // Spans of 12 hours or more cover the whole dial, with no current-position hand.
                drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                        min*3/7, 0, 360, false, 0);                
            }
        }
        //Draw the selected arc depending on the turning direction
        if (iCurClickStatus == CLICK_STATUS_MOVE || iCurClickStatus == CLICK_STATUS_UP)
        {
            // dbMeasureAngle is the signed total turn, and the cast truncates toward zero. Both
            // 400 and -400 give a nonzero quotient, so one full turn in either direction fills the
            // circle.
            if ((int)(dbMeasureAngle / 360) != 0 ) //at least one full turn
            {
                drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                        min*3/7, 0, 360, true, dbCurAngle);
            }
            else if (isClockwise && dbInitAngle < dbCurAngle)
            {
                // Positive turn with the finger past the start: a single arc from start to
                // current. Negative turn: the sweep went backward through 12 o'clock, so it is
                // split into 0..init and cur..360.
                if (dbMeasureAngle > 0) {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbInitAngle, dbCurAngle, true, dbCurAngle);
                }
                else {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, 0, dbInitAngle, true, dbCurAngle);
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbCurAngle, 360, false, dbCurAngle);
                }
            }
            else if (isClockwise && dbInitAngle >= dbCurAngle)
            {
                if (dbMeasureAngle > 0) {
                    // Positive turn with the finger at or before the start on the dial: the sweep
                    // passed 12 o'clock, so it is drawn as 0..cur plus init..360. Otherwise it is
                    // the single arc cur..init.
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, 0, dbCurAngle, true, dbCurAngle);
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbInitAngle, 360, false, dbCurAngle);
                }
                else {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbCurAngle, dbInitAngle, true, dbCurAngle);
                }
            }
            else if (!isClockwise && dbInitAngle < dbCurAngle)
            {
                // The counter-clockwise branches draw the same arcs as the clockwise ones. The
                // shape depends only on the sign of dbMeasureAngle and on the order of init and
                // cur.
                if (dbMeasureAngle > 0) {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbInitAngle, dbCurAngle, true, dbCurAngle);
                }
                else {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, 0, dbInitAngle, true, dbCurAngle);
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbCurAngle, 360, false, dbCurAngle);
                }
            }
            else if (!isClockwise && dbInitAngle >= dbCurAngle)
            {
                if (dbMeasureAngle > 0) {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, 0, dbCurAngle, true, dbCurAngle);
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbInitAngle, 360, false, dbCurAngle);
                }
                else {
                    drawArc(canvas, paint, getMeasuredWidth()/2, getMeasuredHeight()/2, 
                            min*3/7, dbCurAngle, dbInitAngle, true, dbCurAngle);
                }
            }
        }
        
        //Draw start line
        if (iCurClickStatus == CLICK_STATUS_MOVE || iCurClickStatus == CLICK_STATUS_DOWN)
        {
            // Angles run clockwise from 12 o'clock, hence sin for x and minus cos for y. At 90°
            // the line ends at xc + min*3/7, yc, which is three o'clock.
            paint.setColor(Color.RED);
            paint.setStrokeWidth(3);
            
            int xc = getMeasuredWidth()/2;
            int yc = getMeasuredHeight()/2;
            int x = xc + (int)(Math.sin(dbInitAngle * Math.PI / 180 ) * min * 3 / 7);
            int y = yc - (int)(Math.cos(dbInitAngle * Math.PI / 180 ) * min * 3 / 7);
            
            canvas.drawLine(xc, yc, x, y, paint); 
        }
    }

    //draw an arc from startAngle to endAngle, and the current hand while moving
    private void drawArc(Canvas canvas, Paint paint, int xc, int yc, int radius,
            double startAngle, double endAngle, boolean drawCurrentHand, double dbCurAngle) {
        // Approximates the arc with 1° line segments at the given radius; for min 480 that radius
        // is 205 px. If startAngle exceeds endAngle, the loop draws nothing and only the hand can
        // appear.
        paint.setColor(Color.RED);
        paint.setStrokeWidth(8);
        
        int x = xc + (int)(Math.sin(startAngle * Math.PI / 180 ) * radius);
        int y = yc - (int)(Math.cos(startAngle * Math.PI / 180 ) * radius);
        // The end of the current-position hand is computed up front from dbCurAngle, independent
        // of the arc being drawn.
        int x1 = xc + (int)(Math.sin(dbCurAngle * Math.PI / 180 ) * radius);
        int y1 = yc - (int)(Math.cos(dbCurAngle * Math.PI / 180 ) * radius);    
        
        // The first segment starts and ends at the same point. The loop steps by whole degrees
        // from startAngle, so for 10.5 to 20 the last point drawn is at 19.5°.
        for (double a = startAngle; a <= endAngle; a++ )
        {
            int nx = xc + (int)(Math.sin(a * Math.PI / 180 ) * radius);
            int ny = yc - (int)(Math.cos(a * Math.PI / 180 ) * radius);  
            canvas.drawLine(x, y, nx, ny, paint);  
            x = nx;
            y = ny;
        }
        
        // The blue current-position hand appears only while dragging and only on calls with
        // drawCurrentHand true. Two-part arcs therefore draw it once.
        if (iCurClickStatus == CLICK_STATUS_MOVE && drawCurrentHand) {
            paint.setShader(null);
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(3);
            canvas.drawLine(xc, yc, x1, y1, paint);
        }
    }

    private void drawBackground(Canvas canvas) {
        // The square background is centred in the view. getScaledWidth(canvas) accounts for the
        // canvas density, so the offset is (width - min)/2 when densities match.
        canvas.drawBitmap(bmpBackground, (getMeasuredWidth()-bmpBackground.getScaledWidth(canvas))/2, 
                (getMeasuredHeight()-bmpBackground.getScaledHeight(canvas))/2, null); 
    }

    /**
     * Writes the blank resource face back to preferences, with position 0. The commit is
     * synchronous, so the next initBmp takes the "RES" path.
     */
    private Bitmap getDefaultBitmap(Resources res, SharedPreferences settings) {
        //Set default and save as preferenced
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_NAME_RESTYPE, "RES");
        editor.putLong(PREFS_NAME_CLOCKID, R.drawable.clockblank);
        editor.putInt(PREFS_NAME_CLOCKPOSITION, 0);
        editor.commit();
        
        BitmapDrawable bmpDraw = (BitmapDrawable)res.getDrawable(R.drawable.clockblank);
        Bitmap bmp = bmpDraw.getBitmap();
        
        return bmp;
    }

    /**
     * Draws the start label block at the top-left of the clock square, and the end block at the
     * top-right when there is one. Text size follows min: 480*3/80 + 2 = 20 px, with lines spaced
     * size + 4. Each string is drawn in white 2 px to the right, then in black, which gives a
     * shadow.
     */
    private void drawClockText(Canvas canvas, Paint paint) {
        int px = getMeasuredWidth();
        int py = getMeasuredHeight();
        
        paint.setStrokeWidth(1);
        int size = min*3/80 + 2; 
        paint.setTextSize( size );
        // adjustTime rounds the calendar in place before its millis are read, so lgStartTime and
        // the label hold the quarter-hour value. Repeated draws leave an already rounded time
        // unchanged.
        adjustTime(calStartTime);
        lgStartTime = calStartTime.getTimeInMillis();
        String startText = getTimeText(calStartTime);
        String startText2 = getTimeWeekText(calStartTime);
        strStartClockText = startText + " " + startText2;
        paint.setColor(Color.WHITE);
        canvas.drawText("Start:", (px-min)/2+6, (py-min)/2+(size+4), paint);
        canvas.drawText(startText, (px-min)/2+6, (py-min)/2+(size+4)*2, paint);
        canvas.drawText(startText2, (px-min)/2+6, (py-min)/2+(size+4)*3, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("Start:", (px-min)/2+4, (py-min)/2+(size+4), paint);
        canvas.drawText(startText, (px-min)/2+4, (py-min)/2+(size+4)*2, paint);
        canvas.drawText(startText2, (px-min)/2+4, (py-min)/2+(size+4)*3, paint);
        
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_PKG, Activity.MODE_PRIVATE);    
        // The end label appears after release, or whenever the stored timer is running. The block
        // below handles an active drag.
        if (iCurClickStatus == CLICK_STATUS_UP || MyClockTimerManager.getTimerStoreIsRunning(settings))
        {
            adjustTime(calEndTime); 
            lgEndTime = calEndTime.getTimeInMillis();
            String endText = getTimeText(calEndTime);
            String endText2 = getTimeWeekText(calEndTime);
            strEndClockText = endText + " " + endText2;
        
            paint.setColor(Color.WHITE);
            // The end block is placed from the right edge of the square, (min+px)/2, minus an
            // estimate of the text width based on size.
            canvas.drawText("End:", (min+px)/2-size*2-4, (py-min)/2+(size+4), paint);
            canvas.drawText(endText, (min+px)/2-size*4-8, (py-min)/2+(size+4)*2, paint);
            canvas.drawText(endText2, (min+px)/2-size*2-4, (py-min)/2+(size+4)*3, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("End:", (min+px)/2-size*2-2, (py-min)/2+(size+4), paint);
            canvas.drawText(endText, (min+px)/2-size*4-6, (py-min)/2+(size+4)*2, paint);
            canvas.drawText(endText2, (min+px)/2-size*2-2, (py-min)/2+(size+4)*3, paint);
        }
        // During a drag, the end time shown is the live value setTime computed from the current
        // angle.
        if (iCurClickStatus == CLICK_STATUS_MOVE)
        {
            adjustTime(calEndTime); 
            lgEndTime = calEndTime.getTimeInMillis();
            String endText = getTimeText(calEndTime);
            String endText2 = getTimeWeekText(calEndTime);
            strEndClockText = endText + " " + endText2;
            
            paint.setColor(Color.WHITE);
            canvas.drawText("End:", (min+px)/2-size*2-4, (py-min)/2+(size+4), paint);
            canvas.drawText(endText, (min+px)/2-size*4-8, (py-min)/2+(size+4)*2, paint);
            canvas.drawText(endText2, (min+px)/2-size*2-4, (py-min)/2+(size+4)*3, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText("End:", (min+px)/2-size*2-2, (py-min)/2+(size+4), paint);
            canvas.drawText(endText, (min+px)/2-size*4-6, (py-min)/2+(size+4)*2, paint);
            canvas.drawText(endText2, (min+px)/2-size*2-2, (py-min)/2+(size+4)*3, paint);
        }
    }

    private void drawClockFrame(Canvas canvas) {
        
        // The frame is centred the same way as the background, so the two squares coincide.
        canvas.drawBitmap(bmpClockFrame, (getMeasuredWidth()-bmpClockFrame.getScaledWidth(canvas))/2, 
                (getMeasuredHeight()-bmpClockFrame.getScaledHeight(canvas))/2, null);    
    }

    private void drawLogo(Canvas canvas) {
        
        // The logo sits in the bottom-left corner of the square, inset by min/32. For min 480 it
        // is 60 px, inset 15.
        canvas.drawBitmap(bmpLogo, (getMeasuredWidth()-min)/2 + min/32,
                getMeasuredHeight()-(getMeasuredHeight()-min)/2 - min/8 - min/32, null);    
    }

    private void drawRealClock(Canvas canvas) {
        // The local min here shadows the field min and holds the current minute.
        m_Calendar.setTimeInMillis(System.currentTimeMillis());
        int min = m_Calendar.get(Calendar.MINUTE);
        int hour = m_Calendar.get(Calendar.HOUR);
        // The hour hand turns 0.5° per minute, and the integer division drops the half degree
        // first. 3:45 gives (180+45)/2 = 112. The minute hand turns 6° per minute.
        double degree1 = (hour*60 + min)/2;
        double degree2 = min*6; 
        Matrix matrix = new Matrix();
        
        // The hand bitmap is first translated so it is centred horizontally on its half width (7
        // or 5 px) and its point 5/6 down sits at the view centre. It is then rotated about that
        // centre.
        matrix.setTranslate(getMeasuredWidth()/2-7, getMeasuredHeight()/2-bmpClockHand.getHeight()*5/6);
        matrix.postRotate((float)degree1, getMeasuredWidth()/2, getMeasuredHeight()/2);
        canvas.drawBitmap(bmpClockHand, matrix, null);   

        matrix.setTranslate(getMeasuredWidth()/2-5, getMeasuredHeight()/2-bmpClockMinuteHand.getHeight()*5/6);
        matrix.postRotate((float)degree2, getMeasuredWidth()/2, getMeasuredHeight()/2);
        canvas.drawBitmap(bmpClockMinuteHand, matrix, null);        
    }

    /**
     * Maps a dial angle to a time using 30° per hour and 2 minutes per whole degree of the
     * remainder. 97.5° gives hour 3 and (int)7.5*2 = 14, so 3:14. The date and AM/PM come from
     * now, seconds are zeroed, and milliseconds are kept.
     */
    public void setTimeByAngle(Calendar mCalendar, double angle)
    {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.set(Calendar.HOUR,  (int) angle / 30);
        mCalendar.set(Calendar.MINUTE, (int) (angle % 30) * 2);
        mCalendar.set(Calendar.SECOND, 0);
    }
    
    /**
     * The inverse of setTimeByAngle, in whole half degrees. 2:30 AM or PM gives (120+30)/2 = 75°.
     * As a side effect, the calendar is left set to timeinmillis.
     */
    public double getAngleByTimeInmillis(Calendar mCalendar, long timeinmillis)
    {
        mCalendar.setTimeInMillis(timeinmillis);
        int min = mCalendar.get(Calendar.MINUTE);
        int hour = mCalendar.get(Calendar.HOUR);
        double degree = (hour*60 + min)/2;
        return degree;
    }
    
    /**
     * Produces 12-hour text with zero padding; hour field 0 is shown as 12. For example, 0:05 PM
     * gives "12:05 PM" and 9:07 AM gives "09:07 AM".
     */
    public String getTimeText(Calendar mCalendar)
    {
        String sAP;
        String sHour;
        String sMin;
     
        if (mCalendar.get(Calendar.AM_PM) == 0) sAP = "AM"; else sAP = "PM";
        if (mCalendar.get(Calendar.HOUR) == 0) sHour = String.valueOf(12); else 
            if (mCalendar.get(Calendar.HOUR)<10) sHour = "0" + String.valueOf(mCalendar.get(Calendar.HOUR)); 
            else sHour = String.valueOf(mCalendar.get(Calendar.HOUR));
        if (mCalendar.get(Calendar.MINUTE)<10) sMin = "0" + mCalendar.get(Calendar.MINUTE); else sMin = String.valueOf(mCalendar.get(Calendar.MINUTE));
        
        return sHour + ":" + sMin + " " + sAP;
    }
    
    public String getTimeWeekText(Calendar cal)
    {
        if (cal != null) 
        {
            // Calendar numbers the days of the week from 1 = Sunday to 7 = Saturday. A null
            // calendar yields an empty string.
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case 1: return "SUN";
                case 2: return "MON";
                case 3: return "TUE";
                case 4: return "WED";
                case 5: return "THU";
                case 6: return "FRI";
                case 7: return "SAT";
            }
        }
        return "";
    }
    
    /**
     * Rounds the minute to the nearest quarter hour, with remainders up to 7 rounding down. 52
     * becomes 45; 53 becomes 60, which is stored as minute 0 plus one hour. Seconds are not
     * touched.
     */
    private void adjustTime(Calendar mCalendar) {
        if (mCalendar != null) {
            int ss = mCalendar.get(Calendar.MINUTE);
            ss = ss % 15;
            if (ss <= 7) ss = mCalendar.get(Calendar.MINUTE) - ss;
            else ss = mCalendar.get(Calendar.MINUTE) + (15-ss);
            
            if (ss != 60) mCalendar.set(Calendar.MINUTE, ss);
            else {
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.add(Calendar.HOUR, 1);
            }
        }
    }

    public void validateTimer() {
        // 900000 ms is 15 minutes. A shorter span, including lgEndTime still 0 from the press,
        // sends the view back to INIT, so no range is kept.
        if (lgEndTime - lgStartTime < 900000) { //<15 Min
            iCurClickStatus = CLICK_STATUS_INIT;
        }
    }
    /**
     * Folds the move from dbOldAngle to dbCurAngle into the signed total dbMeasureAngle. A jump
     * larger than 180° is read as crossing 12 o'clock: old 350, current 10 is clockwise and adds
     * 10 - 350 + 360 = 20. A jump of exactly 180° matches no branch and changes neither the total
     * nor the direction.
     */
    public void setTime()
    {
        // On the first call of a drag the old angle equals the current one, so the change is zero
        // and only dbInitAngle counts.
        if (iCurClickStatus == CLICK_STATUS_INIT || iCurClickStatus == CLICK_STATUS_DOWN)
            dbOldAngle = dbCurAngle;
        
        if (dbCurAngle >= dbOldAngle && dbCurAngle - dbOldAngle < 180)
        {
            isClockwise = true;
            dbMeasureAngle += dbCurAngle - dbOldAngle;
        }
        else if (dbCurAngle >= dbOldAngle && dbCurAngle - dbOldAngle > 180)
        {
            isClockwise = false;
            dbMeasureAngle +=  -dbOldAngle + dbCurAngle - 360; 
        }
        else if (dbCurAngle < dbOldAngle && dbOldAngle - dbCurAngle < 180)
        {
            isClockwise = false;
            dbMeasureAngle +=  dbCurAngle - dbOldAngle;
        }
        else if (dbCurAngle < dbOldAngle && dbOldAngle - dbCurAngle > 180)
        {
            isClockwise = true;
            dbMeasureAngle +=  dbCurAngle - dbOldAngle + 360;
        }
        
        dbOldAngle = dbCurAngle;
        
        // The start goes to whichever of init or current comes first in the sweep, and the end to
        // the other. When the end would fall at or before the start on the dial, 12 hours are
        // added. While the finger is only pressed, no end is set and lgEndTime is 0.
        if (isClockwise && dbCurAngle > dbInitAngle)
        {
            if (dbMeasureAngle > 0) {
                setTimeByAngle(calStartTime, dbInitAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbCurAngle);
                }
                else 
                    lgEndTime = 0;
            }
            else {
                setTimeByAngle(calStartTime, dbCurAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbInitAngle);
                }
                else
                    lgEndTime = 0;
            }
        }
        else if (isClockwise && dbCurAngle <= dbInitAngle)
        {
            if (dbMeasureAngle > 0) {
                setTimeByAngle(calStartTime, dbInitAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbCurAngle);
                    // Example: start at 300° (10:00) swept clockwise to 60° (2:00). The end first
                    // lands on 2:00 in the current half day and is then moved 12 hours ahead.
                    calEndTime.add(Calendar.HOUR, 12);
                }
                else
                    lgEndTime = 0;
            }
            else {
                setTimeByAngle(calStartTime, dbCurAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbInitAngle);
                }
                else
                    lgEndTime = 0;
            }
        }
        else if (!isClockwise && dbCurAngle > dbInitAngle)
        {
            if (dbMeasureAngle > 0) {
                setTimeByAngle(calStartTime, dbInitAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbCurAngle);
                }
                else 
                    lgEndTime = 0;
            }
            else {
                setTimeByAngle(calStartTime, dbCurAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbInitAngle);
                    calEndTime.add(Calendar.HOUR, 12);
                }
                else
                    lgEndTime = 0;
            }
        }
        else if (!isClockwise && dbCurAngle <= dbInitAngle)
        {
            if (dbMeasureAngle < 0) {
                setTimeByAngle(calStartTime, dbCurAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbInitAngle);
                }
                else
                    lgEndTime = 0;
            }
            else {
                setTimeByAngle(calStartTime, dbInitAngle);
                if (iCurClickStatus != CLICK_STATUS_DOWN)
                {
                    setTimeByAngle(calEndTime, dbCurAngle);
                    calEndTime.add(Calendar.HOUR, 12);
                }
                else
                    lgEndTime = 0;
            }
        }
        
        //if start calendar is one hour before current time, add 12 hour to start calendar.
        if (calStartTime.getTimeInMillis()<(System.currentTimeMillis() - 3600000)) 
        {
            // A start more than an hour (3600000 ms) in the past moves both times into the next
            // half day.
            calStartTime.add(Calendar.HOUR, 12);
            calEndTime.add(Calendar.HOUR, 12);
        }
        //around midnight/noon, move start and end back 12 hours 
        //if start is less than 1 hour before current time + 12 hours
        calCurTime.setTimeInMillis(System.currentTimeMillis());
        // When the current hour field is 0 or 12, calCurTime is pushed 12 hours ahead. If the
        // start lies within an hour before that, or after it, both times are moved back 12 hours.
        if (calCurTime.get(Calendar.HOUR) == 12 || calCurTime.get(Calendar.HOUR) == 0 )
        {
            calCurTime.add(Calendar.HOUR, 12);
            if (calCurTime.getTimeInMillis() - calStartTime.getTimeInMillis() < 3600000)
            {
                calStartTime.add(Calendar.HOUR, -12);
                calEndTime.add(Calendar.HOUR, -12);
            }
        }
        
        if ((int)(dbMeasureAngle / 360) > 0) {
            // Each full turn adds 12 hours to the end. A total of 750° truncates to 2 turns, so 24
            // hours are added.
            calEndTime.add(Calendar.HOUR, (int)(dbMeasureAngle / 360) * 12);
        }
        
        if (calStartTime.getTimeInMillis() > calEndTime.getTimeInMillis()) {
            // Last guard: an end still before the start is moved 12 hours later.
            calEndTime.add(Calendar.HOUR, 12);
        }
    }
    
    /**
     * Preference keys for the background source type, resource id, position, file path and the
     * show-hands flag.
     */
    public static final String PREFS_NAME_RESTYPE      = "PRO_NAME_RESTYPE";
    public static final String PREFS_NAME_CLOCKID      = "PRO_NAME_CLOCKID";
    public static final String PREFS_NAME_CLOCKPOSITION  = "PRO_NAME_CLOCKPOSITION";
    public static final String PREFS_NAME_SDFILEPATH   = "PRO_NAME_SDFILEPATH";
    public static final String PREFS_NAME_SHOWCLOCKHAND = "PREFS_NAME_SHOWCLOCKHAND";
    
    /**
     * Starts as a fixed name, but onDraw replaces it with the context's package name on every
     * draw.
     */
    public static String PREFS_PKG = "com.zaldador.myclockads";
    
    /**
     * Cached square background of min by min; initBmp reloads it only when it is null.
     */
    public Bitmap bmpBackground = null;
    private Bitmap bmpClockFrame;
    private Bitmap bmpClockHand;
    private Bitmap bmpClockMinuteHand;
    private Bitmap bmpLogo;
    private Calendar m_Calendar = Calendar.getInstance();
    
    /**
     * Drag states. DOWN draws the start line, MOVE adds the arcs and blue hand, and UP keeps the
     * arcs and shows the end label.
     */
    public static final int CLICK_STATUS_INIT = 0;
    public static final int CLICK_STATUS_DOWN = 1;
    public static final int CLICK_STATUS_MOVE = 2;
    public static final int CLICK_STATUS_UP = 3;
    public int iCurClickStatus = CLICK_STATUS_INIT;
    public int iRound = 0;
    public boolean isClockwise = true;
    /**
     * Angles are in degrees, clockwise from 12 o'clock. dbInitAngle is where the drag began, and
     * dbOldAngle is the previous sample used by setTime.
     */
    public double dbCurAngle;
    public double dbOldAngle;
    /**
     * Signed sum of every move since the drag began: positive is clockwise, and ±360 is one full
     * turn.
     */
    public double dbMeasureAngle;
    public double dbInitAngle;
    
    /**
     * Side of the clock square in pixels, set by initBmp from the shorter measured side.
     */
    private int min;
    public Calendar calStartTime = Calendar.getInstance();
    public Calendar calEndTime = Calendar.getInstance();
    /**
     * Scratch calendar used by setTime for the midnight and noon check.
     */
    public Calendar calCurTime = Calendar.getInstance();
    public String strStartClockText;
    public String strEndClockText;
    /**
     * Rounded start and end times in epoch millis, written by drawClockText and setTime and read
     * by validateTimer.
     */
    public long lgStartTime;
    public long lgEndTime;
}
