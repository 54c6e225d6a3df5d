/*
 * Turns touches into a pattern and draws it. onTouchEvent sends each touch point, the batched
 * historical ones included, through addHit, which uses hitIndex to find the row and column. addHit
 * also fills in a skipped middle dot, and addCell records each dot and calls the listener.
 * mPattern keeps the dots in the order drawn, and mPatternDrawLookup marks the same dots for
 * constant-time checks. clearPattern resets both together. onDraw reads them, with the last finger
 * position, to paint the line, rings and dots.
 */
package com.fenbebex.boost.clean.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid on which a pattern is drawn by joining dots with one finger. A line that passes
 * straight over a dot not yet used joins it too. The listener hears of the start, each dot added,
 * the finished pattern (on lifting the finger) and a cancelled one. A pattern is kept as text with
 * patternToString, one digit 1-9 per dot in the order drawn, and read back with stringToPattern.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. There is a single instance per row and column, so lists of cells can be
     * compared with equals.
     */
    public static class Cell {
        /**
         * Built once in the static block. Cell.of hands out these shared instances, so row and
         * column must each be 0–2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    /**
     * How the drawn pattern is shown: Correct while drawing and after clearPattern, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Fractions of the smaller cell side: the ring and dot radii, and half the side of the square
     * around each dot centre that counts as a hit.
     */
    private static final float RING_RADIUS = 0.30f;
    private static final float DOT_RADIUS = 0.12f;
    private static final float HIT_HALF_SIZE = 0.35f;

    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * Must always mark exactly the cells in mPattern. addHit relies on it to refuse a dot a second
     * time.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True from the first dot added until the finger lifts or the pattern is cleared. It decides
     * when onPatternStart fires and whether onDraw extends the line to the finger.
     */
    private boolean mPatternInProgress = false;
    private boolean mIsUnLock = false;
    /**
     * Last finger position, used for the loose end of the line while drawing.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mLinePath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    /**
     * true on the lock screens (light dots over the dark blurred backdrop), false on the setup
     * screen (blue dots on a light page).
     */
    public void setIsUnLock(boolean isUnLock) {
        mIsUnLock = isUnLock;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Resets the display mode to Correct as well, so a Wrong pattern stays red only until the next
     * touch-down.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPatternDrawLookup[row][column] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public static String patternToString(List<Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        if (pattern != null) {
            for (Cell cell : pattern) {
                // Numbers the dots row by row from 1. For example (row 1, column 2) gives '1' + 5
                // = '6', and a pattern down the left side and along the bottom gives "1478".
                builder.append((char) ('1' + cell.row * 3 + cell.column));
            }
        }
        return builder.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> pattern = new ArrayList<>();
        if (string != null) {
            for (int i = 0; i < string.length(); i++) {
                // Reverses patternToString: '6' gives index 5, which is row 5/3 = 1 and column 5%3
                // = 2. Each character must be a digit from 1 to 9.
                int index = string.charAt(i) - '1';
                pattern.add(Cell.of(index / 3, index % 3));
            }
        }
        return pattern;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // Keeps the view square: it uses the width when the height is unconstrained, the height
        // when the width is, and otherwise the smaller of the two.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    /**
     * Each dot sits at the centre of one third of the padded area. centerX and centerY add half a
     * cell, and the padding, to the cell's start.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When input is disabled the touch is not consumed, so a pattern being shown cannot be
        // changed.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger starts
                    // moving.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Each touch-down begins a new pattern.
                clearPattern();
                addHitsAlong(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addHitsAlong(event);
                return true;
            case MotionEvent.ACTION_UP:
                addHitsAlong(event);
                // A lift without any dot hit reports nothing. The listener gets the view's own
                // list, which the next touch-down empties, so a caller that keeps it must copy it.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    invalidate();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(mPattern);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // After a finished pattern mPatternInProgress is already false, so a cancel clears
                // only a pattern still being drawn.
                if (mPatternInProgress) {
                    clearPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    private void addHitsAlong(MotionEvent event) {
        // Historical points are the positions batched since the last event. Checking them keeps a
        // fast swipe from skipping a dot between events.
        for (int i = 0; i < event.getHistorySize(); i++) {
            addHit(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        addHit(event.getX(), event.getY());
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
    }

    private void addHit(float x, float y) {
        int row = hitIndex(y - getPaddingTop(), cellHeight());
        int column = hitIndex(x - getPaddingLeft(), cellWidth());
        // A point between dots gives -1 and is ignored, and so is a dot already in the pattern.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            // Only a jump of 0 or 2 in each direction has a dot halfway along the straight line.
            // For example, from (0,0) to (2,2) the step is (2,2) and the middle is (1,1), which is
            // added first if unused. A knight-like jump such as (0,0) to (1,2) adds nothing.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCell(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCell(Cell.of(row, column));
    }

    private void addCell(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        // onPatternStart fires once per pattern, before the first onPatternCellAdded.
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    /**
     * The row or column whose dot is near enough to position, or -1 between dots.
     */
    private int hitIndex(float position, float cellSize) {
        // Cell centres are at half, one and a half and two and a half cells. With a 300 px cell
        // they are at 150, 450 and 750, and a hit must lie within 105 px of one, so 260 gives -1.
        for (int i = 0; i < 3; i++) {
            float center = cellSize * (i + 0.5f);
            if (Math.abs(position - center) <= cellSize * HIT_HALF_SIZE) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Selected dots and the line take activeColor, and the rest take ringColor.
        int ringColor = mIsUnLock ? 0x99FFFFFF : 0xFFBBBBBB;
        int activeColor;
        if (mPatternDisplayMode == DisplayMode.Wrong) {
            activeColor = 0xFFFF5252;
        } else {
            activeColor = mIsUnLock ? Color.WHITE : 0xFF2565F4;
        }
        // The smaller cell side sizes the circles, so they stay round and inside their cells. With
        // size 300 the ring radius is 90 and the dot radius is 36.
        float size = Math.min(cellWidth(), cellHeight());
        if (!mPattern.isEmpty()) {
            mLinePath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    mLinePath.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    mLinePath.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // While the finger is still down, the line runs on from the last dot to the finger.
            if (mPatternInProgress) {
                mLinePath.lineTo(mInProgressX, mInProgressY);
            }
            mLinePaint.setColor(activeColor);
            // setAlpha comes after setColor because setColor replaces the alpha as well. It leaves
            // the line half transparent over the dots.
            mLinePaint.setAlpha(128);
            canvas.drawPath(mLinePath, mLinePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = mPatternDrawLookup[row][column];
                mRingPaint.setColor(selected ? activeColor : ringColor);
                canvas.drawCircle(centerX(column), centerY(row), size * RING_RADIUS, mRingPaint);
                mDotPaint.setColor(selected ? activeColor : ringColor);
                canvas.drawCircle(centerX(column), centerY(row), size * DOT_RADIUS, mDotPaint);
            }
        }
    }
}
