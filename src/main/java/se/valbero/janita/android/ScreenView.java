/*
 * Renders a terminal character grid as an Android view and turns key presses into characters sent
 * through the owning activity. The emulator side writes into a rows-by-columns char buffer through
 * setChar, line insert and delete, and clearScreen, and keeps the cursor in static row and column
 * fields. onDraw paints the buffer as monospace text scaled by scaleFactor, with a blinking block
 * cursor. A static Handler re-posts the blink runnable every 530 ms while the static connected
 * flag is true. init must run after the constructor and before drawing, because it creates the
 * text and background paints that onDraw and setColors use.
 */
package se.valbero.janita.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import se.valbero.janita.AbstractScreen;
import se.valbero.janita.Debug;

/**
 * Holds the character buffer and cursor state for one terminal screen; the context passed in must
 * be the AnitaAndroid activity, because the constructor casts it.
 */
public class ScreenView extends AbstractScreen {


    private float fontSize;
    private int fontColor;
    private int bgColor;
    /**
     * Counts each successful setChar write; it is read and reset through getnCharsSet and
     * setnCharsSet.
     */
    private int nCharsSet;

    private String TAG ="ScreenViewTag";
    private boolean screenPainted;
    /**
     * Starts true, so onDraw paints nothing until the constructor's delayed task or
     * setBlankScreen(false) clears it.
     */
    private boolean blankScreen = true;
    ProgressDialog mProgressDialog;

    private boolean DEBUG=false;
    private boolean debug=false;
    private AnitaAndroid anita;
    private Paint mTextPaint;

    /**
     * Static record of the last character written by setChar and its cell, shared by all
     * instances.
     */
    public static char latest;
    public static int latestCol;
    public static int latestRow;




    private int mCharWidth;
    private int mCharHeight;
    private int mCharDescent;

    /**
     * Static, so all instances share one cursor paint and one cursor rectangle; createCursor
     * replaces the paint each time it runs.
     */
    private static Paint cursorPaint;
    private static Rect cursorRect = new Rect(20, 20, 30, 35);
    private static final char[] EXAMPLE_CHAR = { 'X' };
    public static boolean scrollingAllowed = true;
    private static final int BLINK_INTERVAL = 530;
    /**
     * One static handler drives cursor blinking for all instances; callbacks are removed by
     * runnable identity, so the current blinkCursor must be removed before it is replaced.
     */
    private static final Handler mHandler = new Handler();
    private boolean doScroll=false;
    /**
     * Cursor position is static, so it is shared by every ScreenView instance.
     */
    static int currentRow;
    static int currentColumn;
    private  char[][] chars;
    /**
     * Index of the last row used by line insert and delete; it is 23 until init sets it to rows -
     * 1.
     */
    private int bottomRow=23;
    private boolean cursorVisible;
    /**
     * Zoom applied to drawing and to layout size; 1 means unscaled.
     */
    private float scaleFactor=1f;
    int rows;
    int columns;
    private DisplayMetrics metrics=new DisplayMetrics();
    /**
     * Unscaled layout size computed by init; scale multiplies these values by scaleFactor.
     */
    float screenParamX;
    float screenParamY;

    int width=320;
    int height=480;

    boolean doDraw=true;
    private int pointerCount;
    boolean showColumnGrid=false;

    Rect scrollDrawRect=new Rect();
    Rect scrollRect=new Rect();

    int latestScrollColumn;


    boolean onMeasure;
    private Paint bgPaint;

    long time=System.currentTimeMillis();

    private List<Integer> graphicRows=new ArrayList<>();

    int counter;

    String inputTag ="screen";

    Rect rect=new Rect();

    int xx;
    boolean movingDown=true;

    Drawable image;
     

    Context context;

    int screenLength;

    Timer blankTimer;

    float oldScaleFactor;

    int index;

    int screenStart;

    int oy;

    int ox;

    private int debugCounter;

    boolean newRowSet;
    int visibleTerminalScreenHeigth;

    private Runnable blinkCursor;

    /**
     * Loads the launcher drawable and starts the cursor blink chain. When blankScreen is set, it
     * also shows a spinner dialog that a background thread clears after three seconds.
     */
    public ScreenView(Context context) {
        super(context);

        if(DEBUG)Log.i(TAG,"ScreenView(Context context)" +this);


        image = context.getResources().getDrawable(R.drawable.ic_launcher);
        
        
        this.setFocusable(true);

        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        this.context=context;
        // The cast requires the context to be the AnitaAndroid activity, which later calls use for
        // the UI handler, the layout mode and key handling.
        anita=(AnitaAndroid)context;
        // createCursor must run before the first post, because it builds the blinkCursor runnable
        // that is posted here.
        createCursor();
        mHandler.postDelayed(blinkCursor, BLINK_INTERVAL);
        this.setLongClickable(true);

        if(blankScreen){

            // keep the screen blank for a few seconds while a progress dialog is shown
            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG,"startar tread");

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {

                    }
                    // The sleep runs off the UI thread, and the result is posted to the activity's
                    // handler, so the flag change and the dialog dismissal happen on that
                    // handler's thread.
                    anita.getHandler().post(new Runnable() {
                        public void run() {
                           Log.i(TAG,"setter false");
                            blankScreen=false;
                            // If setBlankScreen(false) has already run, the dialog is null here,
                            // and neither the dismissal nor invalidate happens.
                            if(mProgressDialog!=null){
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(TAG, "run: mProgressDialog.dismiss(); ");

                                }
                                invalidate();

                            }
                        }

                    });
                }

            }).start();
             
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }


    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public boolean isBlankScreen() {
        return blankScreen;
    }

    /**
     * Clearing the flag also dismisses and drops the progress dialog, so the constructor's delayed
     * task later finds it null and skips its own dismissal.
     */
    public void setBlankScreen(boolean blankScreen) {
        this.blankScreen = blankScreen;
        if(!blankScreen){
            if(mProgressDialog!=null){
                mProgressDialog.dismiss();
                mProgressDialog=null;
            }
        }

    }

    /**
     * Adopts the caller's array as it is and then moves the cursor; setCurrentRow also raises
     * newRowSet.
     */
    @Override
    public void setChars(char[][] chars,int row,int column){
        this.chars=chars;
        setCurrentRow(row);
        setCurrentColumn(column);

    }

    @Override
    public char[][] getChars(){
        return this.chars;

    }

    @Override
    public void setColors(int fontColor, int bgColor){
        setBgColor(bgColor);
        setFontColor(fontColor);
        setBackgroundColor(bgColor);
        mTextPaint.setColor(fontColor);
    }

    /**
     * Recomputes the cell metrics for the new size and resizes the view to fit the grid. Descent
     * here is height plus the negative ascent, so height 20 and ascent -15 give 5. With 80 columns
     * of width 10 and 24 rows, the layout is 800 wide and (480 + 5) * 3 = 1455 tall.
     */
    public  void setFontsize(int size){
        if(mTextPaint!=null){
            mTextPaint.setTextSize(size);
            mCharHeight = (int) Math.ceil(mTextPaint.getFontSpacing());
            mCharDescent = mCharHeight + (int) Math.ceil(mTextPaint.ascent());
            mCharWidth = (int) mTextPaint.measureText(EXAMPLE_CHAR, 0, 1);
            ScreenView.this.setLayoutParams(anita.isRelativeLayout() ? new RelativeLayout.LayoutParams(columns * mCharWidth, ((rows * mCharHeight) + mCharDescent) * 3)
                    : new LinearLayout.LayoutParams(columns * mCharWidth, ((rows * mCharHeight) + mCharDescent) * 3));


        }
    }

    /**
     * Sets up the grid size, the buffer, the paints and the cell metrics, and returns the layout
     * parameters it also applies to itself. The buffer is allocated only when none exists yet.
     */
    @Override
    public ViewGroup.LayoutParams init(int msgType, int rows,int columns,float fontSize,
                                       int fontColor, int bgColor) {
        this.bgColor=bgColor;
        this.fontColor=fontColor;
        this.fontSize=fontSize;
        this.rows=rows;
        this.columns=columns;
        bottomRow=rows-1;
        if(chars==null){
            chars = new char[rows][columns];
        }
        // clearScreen uses only the buffer and the cursor row, so it does not need the paints
        // created below.
        clearScreen();
        mTextPaint = new Paint();
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setColor(fontColor);
        this.setBackgroundColor(bgColor);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        mTextPaint.setAntiAlias(true);
        bgPaint=new Paint();
        bgPaint.setColor(Color.BLACK);
        // cursorPaint already exists here because the constructor called createCursor; a black
        // background switches the cursor to white.
        if (bgColor == 0xFF000000)
            cursorPaint.setColor(0xFFFFFFFF);

        mCharHeight = (int) Math.ceil(mTextPaint.getFontSpacing());
        mCharDescent = (int) Math.ceil(mTextPaint.descent());
        mCharWidth = (int) (mTextPaint.measureText(EXAMPLE_CHAR, 0, 1));

        // The view is laid out at three times the text width and twice the text height: 80 columns
        // of width 10 give 2400 px, and 24 rows of height 20 give 960 px.
        screenParamX =(columns*3) *mCharWidth;
        screenParamY =  (rows*2)*mCharHeight ;
        ViewGroup.LayoutParams  params = new ViewGroup.LayoutParams((int)screenParamX,(int)screenParamY);


        this.setLayoutParams(params);





        return params;

    }

    @Override
    public int getMaxRows() {
        return rows;
    }

    /**
     * Scaled pixel bottom of the cursor row: row 5 with height 20, descent 5 and scale 1.5 gives
     * (6 * 20 + 5) * 1.5 = 187.
     */
    @Override
    public int getTextBottom(){
        return (int) (((currentRow + 1) * mCharHeight + mCharDescent) * scaleFactor);
    }

    /**
     * Unscaled bottom of the whole grid, for example 24 * 20 + 5 = 485.
     */
    public int getScreenBottom(){
        return rows * mCharHeight + mCharDescent;
    }

    public void setSize(ViewGroup.LayoutParams params){
        this.setLayoutParams(params);
    }

    public int getOneRow(){
        return mCharHeight  + mCharDescent ;
    }

    /**
     * Refreshes only height and width; mCharDescent keeps its earlier value.
     */
    private void computeTextSize() {
        mCharHeight = (int) Math.ceil(mTextPaint.getFontSpacing());
        mCharWidth = (int) mTextPaint.measureText(EXAMPLE_CHAR, 0, 1);
    }

    @Override
    public void setFontColor(int color){
        if(mTextPaint!=null)mTextPaint.setColor(color);
    }

    @Override
    public void setConnected(boolean connected) {
        ScreenView.connected=connected;
        if(!connected){mHandler.removeCallbacks(blinkCursor);}
    }

    private static boolean connected;

    /**
     * Builds a new cursor paint and a new blink runnable; the paint is white on a black background
     * and another fixed colour otherwise. Callers remove the old runnable from mHandler first,
     * because after this call it can no longer be referenced.
     */
    private void createCursor(){
        cursorPaint = new Paint();
        cursorPaint.setColor(bgColor == 0xFF000000 ? 0xFFFFFFFF : 0xFF00000C);
        blinkCursor = new Runnable() {
            public void run() {

                // Each tick toggles visibility, schedules the next tick and invalidates only the
                // cursor area through the activity; once connected is false, the chain ends.
                if (connected) {
                    cursorVisible = !cursorVisible;
                    mHandler.postDelayed(this, BLINK_INTERVAL);
                    anita.invalidate(cursorRect);
                }
            }
        };

    }

    @Override
    public void toggleCursor(boolean on) {
        Log.i(TAG,"togglecursor " + on);
        cursorOn=on;
        if (on) {
            mHandler.removeCallbacks(blinkCursor);
            createCursor();
            mHandler.postDelayed(blinkCursor, BLINK_INTERVAL);
        }
        else {
            mHandler.removeCallbacks(blinkCursor);
            blinkCursor=null;
        }
    }

    @Override
    public void onResume() {
        if(DEBUG)Log.i(TAG,"Screen.onResume() " + "connected " + connected + " this " +this);
        computeTextSize();
        mHandler.removeCallbacks(blinkCursor);
        createCursor();
        mHandler.postDelayed(blinkCursor, BLINK_INTERVAL);
    }
    
    @Override
    public void onPause() {
        if(Debug.ScreenView)Log.i("test","Screen.onPause");
        mHandler.removeCallbacks(blinkCursor);
        blinkCursor=null;
    }

    @Override
    public void scale(float scaleFactor ){
        this.scaleFactor=scaleFactor;
        ViewGroup.LayoutParams lp;

        lp =anita.isRelativeLayout()?new RelativeLayout.LayoutParams(  (int) ((screenParamX) * scaleFactor),  (int) ((screenParamY)  * scaleFactor))
                :
                new LinearLayout.LayoutParams(  (int) ((screenParamX) * scaleFactor),  (int) ((screenParamY)  * scaleFactor));

        this.setLayoutParams(lp);
        invalidate();
    }

    @Override
    public int getScreenWidth() {
        return mCharWidth*columns;
    }

    @Override
    public void setDraw(boolean on){
        doDraw=on;
        if(on){invalidate();}
    }


    @Override
    public void onDraw(Canvas canvas) {

        if(blankScreen)return;
        super.onDraw(canvas);

        if(mCharHeight==0){computeTextSize();}

        bgPaint.setStyle(Paint.Style.FILL);

        if (cursorVisible&&cursorOn) {
            // A column equal to columns means the cursor is past the last cell, so it is shown at
            // the start of the next row: with 80 columns, column 80 on row 3 draws at column 0 of
            // row 4.
            int cx = currentColumn == columns ? 0 : currentColumn;
            int cy = currentColumn == columns ? currentRow + 1 : currentRow;
            int left = cx * mCharWidth;
            int top = cy * mCharHeight;
            int right = left + mCharWidth;
            int bottom = top + mCharHeight + 1;
            cursorRect.set((int) (left * scaleFactor), (int) (top * scaleFactor),
                    (int) (right * scaleFactor), (int) (bottom * scaleFactor));
            canvas.drawRect(cursorRect, cursorPaint);
        }
        canvas.save();
        canvas.scale(scaleFactor,scaleFactor);
        // Dividing the view size by the scale gives the area in unscaled units, so the fills below
        // cover the whole view.
        int px = (int) ((this.getWidth()) / scaleFactor);
        int py = (int) ((this.getHeight()) / scaleFactor);

        // Fills the region to the right of the text columns, and the region below the last row's
        // descent, with the black background paint.
        canvas.drawRect(chars[0].length * mCharWidth,0, px, py,bgPaint );
        canvas.drawRect(0,(rows * mCharHeight + mCharDescent),this.getWidth(),this.getHeight() * 3, bgPaint);


        if (chars != null)
            for (int y = 0; y < rows; ++y) {
                boolean hasRadio = false;
                for (char c : chars[y]) {
                    // rows with graphic characters are drawn one character at a time
                    if ('\u2449' < c && c < '\u2580') {
                        // Each cell is placed at x * mCharWidth, so these glyphs are positioned by
                        // column rather than by the font's own advances.
                        for (int x = 0; x < chars[y].length; ++x)
                            canvas.drawText(chars[y], x, 1, x * mCharWidth, (y + 1) * mCharHeight, mTextPaint);
                        hasRadio = true;
                        break;
                    }
                }
                if (!hasRadio)
                    canvas.drawText(chars[y], 0, chars[y].length, 0, (y + 1) * mCharHeight, mTextPaint);
            }

        // Debug overlay: for each column it draws the tens digit at y 150, the units digit one row
        // lower and a vertical line. Column 12 gives " 12     ", where offset 1 picks "1" and then
        // "2"; column 5 picks " " and then "5".
        if (showColumnGrid) {
            for (int x = 0; x < chars[0].length; ++x) {
                String xx = " " + x + "     ";
                int offset = x < 10 ? 0 : 1;
                canvas.drawText(xx, 0 + offset, 1 + offset, x * mCharWidth, 150,
                        cursorPaint);
                canvas.drawText(xx, 1 + offset, 2 + offset, x * mCharWidth,
                        mCharHeight + 150, cursorPaint);
                canvas.drawLine(x * mCharWidth, 0, x * mCharWidth, 1500,
                        cursorPaint);
            }
        }

        if (!screenPainted)screenPainted = true;
        canvas.restore();

    }

    @Override
    public int getTextBottom(int graphicRow){
        return graphicRow * mCharHeight + mCharDescent ;
    }

    @Override
    public void test(){Log.i(TAG,"test does nothing");}


    @Override
    public boolean requestRectangleOnScreen(Rect r) {
        scrollRect.bottom=getTextBottom();
        scrollRect.top=0;

        int realH=  anita.actualHeight();

        if(scrollRect.height()>realH){scrollRect.top=scrollRect.bottom-realH;}
        scrollRect.top=scrollRect.bottom-(visibleTerminalScreenHeigth)-100;
        scrollRect.right = (int) (scaleFactor*((currentColumn+1)* mCharWidth));
        scrollRect.left=0;
        if(scrollRect.width()>anita.getDisplayWidth()){scrollRect.left=scrollRect.right-rect.width();}

        onMeasure=true;
        scrollDrawRect.set(scrollRect.left, scrollRect.top, scrollRect.right, scrollRect.bottom);
        return super.requestRectangleOnScreen(scrollRect);
    }

    @Override
    public int getCurrentRow() {
        return currentRow;
    }

    @Override
    public void setCurrentRow(int row) {
        if(Debug.ScreenView)Log.i(TAG,"setCurrentRow " + row);
        ScreenView.currentRow = row;
        newRowSet=true;
    }

    @Override
    public int getCurrentColumn() {
        return currentColumn;
    }



    @Override
    public void setCurrentColumn(int column) {
        if(Debug.ScreenView)Log.i(TAG,"setCurrentColumn " + column);

        currentColumn=column;
        scrollRect.right = (currentColumn+1) * mCharWidth;
        scrollRect.left =   Math.max(0,scrollRect.right-anita.getVisibleWidth()+mCharWidth);

    }

    @Override
    public void setChar(char c, int r, int col, boolean repaintAll) {
        if(chars==null){return;}
        if(r<0){r=0;}
        if(col<0){col=0;}
        try{
            this.chars[r][col] = c;
        }
        catch(IndexOutOfBoundsException ex){
            Log.i("test","setChar IndexOutOfBoundsException row "+r
                    +" chars.en " + chars.length);
            return;
        }


        if(repaintAll){
            anita.getHandler().post(new Runnable() {

                
                public void run() {
                    invalidate();
                }
            });
        }

        if (screenPainted) {
            screenPainted = false;
        }
        latest=c;
        latestCol=col;
        latestRow=r;

        nCharsSet++;

        // Hides the cursor after each write; the next blink tick shows it again.
        cursorVisible=false;



    }



    @Override
    public void clearScreen() {
        if(chars!=null){
            for(int i=0;i<chars.length;i++){
                for(int c=0;c<chars[i].length;c++){

                    chars[i][c]=' ';
                }
            }
        }
        currentRow=0;
        setCurrentRow(0);


    }

    /**
     * Blanks the last row from its second cell onward; the first cell stays unchanged.
     */
    public synchronized void zapLine() {
        for(int i=1;i < chars[chars.length-1].length; i++){chars[chars.length-1][i]=' ';}
    }

    @Override
    public void doInsertLine(int down, int row) {
        if(down>bottomRow-row){
            return;

        }

        // shift the lines from row downwards by down lines
        int to=bottomRow-down;
        for(int line=to; line !=row-1; line--){
            System.arraycopy(chars[line], 0, chars[line+down], 0, chars[line].length);
        }

    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new AnitaAndroidInputConnection(anita, this,
                AnitaAndroid.getKeyboardKeyMap());
    }


    @Override
    synchronized public void doDeleteLine(int deleteLines, int row) {
        if (deleteLines <= bottomRow - row) {
            for (int line = row; (line != bottomRow + 1 - deleteLines); ++line)
                System.arraycopy(chars[line+deleteLines], 0, chars[line], 0, chars[line].length);
        }
    }


    /**
     * Scrolls the whole buffer up one row; the last row keeps its contents.
     */
    public synchronized void doDeleteLine() {
        if(chars!=null){
            for(int i=0;i<chars.length-1;i++){
                System.arraycopy(chars[i+1], 0, chars[i], 0, chars[i].length);
            }
        }
        else{
            Log.i(TAG,"Screen.doDeleteLine() chars null");
        }
    }

     

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (Debug.ScreenView)
            Log.i(TAG, "Keycode " + keyCode + " " + AnitaAndroid.keycodeMap.get(keyCode));
        if (Debug.ScreenView)
            Log.i(TAG, "modifiers " + event.getModifiers());
        if (Debug.ScreenView)
            Log.i(TAG, "event.getUnicodeChar " + event.getUnicodeChar());

        if (!this.hasFocus())return super.onKeyDown(keyCode, event);


        
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
            anita.sendChar('\010');
            return true;
        case KeyEvent.KEYCODE_ENTER:
            anita.sendChar('\015');
            return true;
        case KeyEvent.KEYCODE_ESCAPE:
            anita.sendChar(27);
            return true;
        }

        if (anita.getModifiers().keyDown(keyCode))return true;

        if (anita.isSystem(keyCode, event)) {
            if (Debug.ScreenView)
                Log.i(TAG, "isSystem");

            return super.onKeyDown(keyCode, event);
        }
        if(DEBUG){
            Log.i(inputTag, "g?r vidare i keyDown()");
            Log.i("modlog","onKeyDown before getUnicodChar isShift "   + anita.getModifiers().shiftPressed());
            Log.i("modlog","onKeyDown before getUnicodChar isAlt "   + anita.getModifiers().isAlt());
            Log.i("modlog","onKeyDown before getUnicodChar isControl "   + anita.getModifiers().controlPressed());}

        if (anita.checkVirtualKeys(keyCode, event))return true;

        // Shift state comes from the activity's own modifier tracker, not from the event.
        // consumeCharacter may change the character before it is sent, and a result of 0 means the
        // key has no character, so nothing is sent.
        int resultatet = event
                .getUnicodeChar(anita.getModifiers().shiftPressed() ? KeyEvent.META_SHIFT_ON
                        : 0);
        if (Debug.ScreenView)
            Log.i("modlog", "resultatet " + (char) resultatet);
        if (resultatet > 0) {
            anita.sendChar(anita.getModifiers().consumeCharacter(resultatet));
        }

        // Returning true for every remaining key keeps them from reaching default handling.
        return true;

    }

    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(!this.hasFocus()){return super.onKeyUp(keyCode, event);}


        if(DEBUG){Log.i("smal",""+keyCode);
            Log.i("modlog",""+keyCode);
            Log.i("modlog",""+keyCode +" f?re modifiers.keyUp(keyCode)");}
        if(anita.getModifiers().keyUp(keyCode)){return true;}
        if(anita.isSystem(keyCode, event)){

            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    

    /**
     * Writes each batched historical sample, and then the current sample, for every pointer to
     * standard output.
     */
    void printSamples(MotionEvent ev) {
        final int history = ev.getHistorySize();
        final int pointerCount = ev.getPointerCount();
        for (int h = 0; h < history; h++) {
            System.out.printf("At time %d:", ev.getHistoricalEventTime(h));
            for (int p = 0; p < pointerCount; p++) {
                System.out.printf("  pointer %d: (%f,%f)",
                        ev.getPointerId(p), ev.getHistoricalX(p, h), ev.getHistoricalY(p, h));
            }
        }
        System.out.printf("At time %d:", ev.getEventTime());
        for (int p = 0; p < pointerCount; p++) {
            System.out.printf("  pointer %d: (%f,%f)",
                    ev.getPointerId(p), ev.getX(p), ev.getY(p));
        }
    }

    public  int getnCharsSet() {
        return nCharsSet;
    }



    public void setnCharsSet(int nCharsSet) {
        this.nCharsSet = nCharsSet;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        getTopBar();

        scrollRect.bottom=getTextBottom();
        scrollRect.top=scrollRect.bottom-100;

        scrollRect.right = (int) (scaleFactor*((currentColumn+1)* mCharWidth));
        scrollRect.left=scrollRect.right-rect.width();
        if(scrollRect.left<0){scrollRect.left=0;}

        onMeasure=true;
        requestRectangleOnScreen(null);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Height of the activity's action bar when it is showing, otherwise 0.
     */
    private int getTopBar() {

        if(anita.getActionBar().isShowing()){return anita.getActionBarHeight();}
        else{return 0;}

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public  int  getBgColor() {
        return bgColor;
    }

    public  void  setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public  float  getFontSize() {
        return fontSize;
    }

    @Override
    public  void  setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public  int  getFontColor() {
        return fontColor;
    }


    public void doZapLines() {
        

    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }



}
