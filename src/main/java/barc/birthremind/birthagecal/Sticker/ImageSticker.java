/*
 * A movable Android sticker that shows a bitmap and lets the user drag it, resize it at a fixed
 * aspect ratio, rotate it, mirror it or close it. The constructor inflates the child views and
 * attaches a touch listener to the image, the zoom handle and the rotate handle, and a click
 * listener to the close and flip handles. Position and size live in the sticker's
 * RelativeLayout.LayoutParams as margins, width and height, and every listener edits those params
 * in place. The three touch listeners share touchOffsetX/Y and other gesture fields, and each
 * gesture's ACTION_DOWN must set them before its ACTION_MOVE reads them.
 */
package barc.birthremind.birthagecal.Sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import barc.birthremind.birthagecal.R;

@SuppressLint("ClickableViewAccessibility")
public class ImageSticker extends RelativeLayout {
    /**
     * Sticker size when a zoom drag starts, used as the base that the drag distance is added to.
     */
    int initialWidth, initialHeight;
    public float myHt, myImgHt, myImgWid, myWid;
    public float offsetX, offsetY;
    float widthRatio = 1.0f, heightRatio = 1.0f;
    /**
     * Reference size that fixes the aspect ratio for the current zoom gesture.
     */
    float defaultWidth, defaultHeight;
    int centerX, centerY;
    /**
     * Shared by all three gestures with different meanings: for a move it is the finger minus the
     * margins, for a zoom it is the raw down point, and for a rotate it is the vector from the
     * centre to the down point with y pointing up.
     */
    int touchOffsetX, touchOffsetY;
    float initialRotation;
    /**
     * Margins when a zoom starts, so each move is computed from the start rather than piling up.
     */
    float initialLeftMargin, initialTopMargin;
    Context mContext;
    public OnImageSticker onImageSticker;
    RelativeLayout rl;
    public ImageView imgSticker, imgClose, imgFlip, imgZoom, imgRotate, imgOutring;

    /**
     * The listeners call onImageSticker without a null check, so a callback must be supplied.
     */
    public ImageSticker(Context context, OnImageSticker onImageSticker) {
        super(context);
        mContext = context;
        this.onImageSticker = onImageSticker;
        rl = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_image_sticker, this, true);
        // Starts at 300 by 300 pixels, and these RelativeLayout params are what the touch
        // listeners cast and edit.
        rl.setLayoutParams(new LayoutParams(300, 300));
        imgSticker = findViewById(R.id.imgSticker);
        imgClose = findViewById(R.id.imgClose);
        imgFlip = findViewById(R.id.imgFlip);
        imgRotate = findViewById(R.id.imgRotate);
        imgZoom = findViewById(R.id.imgZoom);
        imgOutring = findViewById(R.id.imgOutring);

        imgSticker.setOnTouchListener(onTouchMove());
        imgZoom.setOnTouchListener(onTouchZoom());
        imgRotate.setOnTouchListener(onTouchRotate());
        imgClose.setOnClickListener(onClickListener());
        imgFlip.setOnClickListener(onClickListener());

        // The handles and the outline stay hidden until the image is first pressed.
        hideAll();
    }

    public void setImageBitmap(Bitmap bitmap){
        imgSticker.setImageBitmap(bitmap);
    }
    public void showAll(){
        imgClose.setVisibility(VISIBLE);
        imgFlip.setVisibility(VISIBLE);
        imgRotate.setVisibility(VISIBLE);
        imgZoom.setVisibility(VISIBLE);
        imgOutring.setVisibility(VISIBLE);
    }
    public void hideAll(){
        imgClose.setVisibility(GONE);
        imgFlip.setVisibility(GONE);
        imgRotate.setVisibility(GONE);
        imgZoom.setVisibility(GONE);
        imgOutring.setVisibility(GONE);
    }

    public interface OnImageSticker {
        void onTouch(ImageSticker imageSticker);

        void onClose(ImageSticker imageSticker);
    }

    private OnClickListener onClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Close only hides the sticker; taking it out of its parent is up to onClose.
                if (view == imgClose) {
                    setVisibility(GONE);
                    onImageSticker.onClose(ImageSticker.this);
                } else if (view == imgFlip) {
                    // Mirrors only the image, not the handles, by toggling scaleX between 1 and
                    // -1.
                    imgSticker.setScaleX(imgSticker.getScaleX() == 1.0f ? -1.0f : 1.0f);
                }
            }
        };
    }

    RelativeLayout parentLayout;
    private OnTouchListener onTouchMove() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        onImageSticker.onTouch(ImageSticker.this);
                        rl.performClick();
                        showAll();
                        // Raw screen coordinates minus parent-relative margins: only the
                        // difference matters later, so this holds as long as the parent stays
                        // still during the drag.
                        touchOffsetX = (int) (event.getRawX() - parms.leftMargin);
                        touchOffsetY = (int) (event.getRawY() - parms.topMargin);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        parentLayout = (RelativeLayout) getParent();
                        // keep at least a third of the sticker inside the parent
                        try {
                            // Each axis is checked on its own, so a sticker at one edge can still
                            // slide along the other. Example: a 300 px sticker in a 1080 px parent
                            // gets a left margin only inside (-200, 980).
                            if (x - touchOffsetX > -(rl.getWidth() * 2 / 3) && x - touchOffsetX < (parentLayout.getWidth()) - (rl.getWidth() / 3)) {
                                parms.leftMargin = x - touchOffsetX;
                            }
                            if (y - touchOffsetY > -(rl.getHeight() * 2 / 3) && y - touchOffsetY < (parentLayout.getHeight()) - (rl.getHeight() / 3)) {
                                parms.topMargin = y - touchOffsetY;

                            }

                            // Large negative right and bottom margins stop the RelativeLayout from
                            // shrinking the sticker when it runs past the right or bottom edge.
                            parms.rightMargin = -1000;
                            parms.bottomMargin = -1000;
                            rl.setLayoutParams(parms);

                        } catch (Exception e) {
                        }
                        break;
                    }
                }
                rl.invalidate();
                return false;
            }
        };
    }

    private OnTouchListener onTouchZoom() {
        return new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                int xTouch = (int) event.getRawX();
                int yTouch = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // The drag vector is measured from this raw down point on every move.
                        touchOffsetX = xTouch;
                        touchOffsetY = yTouch;
                        initialWidth = rl.getWidth();
                        initialHeight = rl.getHeight();
                        defaultWidth = rl.getWidth();
                        defaultHeight = rl.getHeight();
                        widthRatio = 1.0f;
                        heightRatio = 1.0f;
                        int[] location = new int[2];
                        rl.getLocationOnScreen(location);
                        initialLeftMargin = parms.leftMargin;
                        initialTopMargin = parms.topMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // Direction of the drag vector in degrees, brought into 0 to 360.
                        float angle = (float) Math.toDegrees(Math.atan2(yTouch - touchOffsetY, xTouch - touchOffsetX));
                        if (angle < 0) {
                            angle += 360;
                        }

                        int x = xTouch - touchOffsetX;
                        int y = yTouch - touchOffsetY;
                        // Projects the drag onto the sticker's own rotated x and y axes, so dragging
                        // the handle along the sticker's edge resizes it even when it is turned.
                        int w = (int) (Math.cos(Math.toRadians(angle - rl.getRotation())) * Math.sqrt((x * x) + (y * y)));
                        int h = (int) (Math.sin(Math.toRadians(angle - rl.getRotation())) * Math.sqrt((x * x) + (y * y)));
                        // Doubled because the sticker grows on both sides of its centre, with the
                        // margins later shifting by w and h. Example: from 300 px wide, a 50 px
                        // drag along the sticker's x axis gives rawW = 400.
                        int rawW = (w * 2) + initialWidth;
                        int rawH = (h * 2) + initialHeight;

                        // grow the other side to keep the original aspect ratio
                        float ratioW = rawW / defaultWidth;
                        float ratioH = rawH / defaultHeight;
                        float newW;
                        float newH;
                        int new_ML ;
                        int new_MT ;
                        // The axis that grew more sets the scale. Example: default 300x200, rawW
                        // 400, rawH 220 gives ratioW 1.33 over ratioH 1.1, so newW = 400 and newH
                        // is about 266.
                        if (ratioW > ratioH) {
                            newH = defaultHeight * ratioW;
                            newW = rawW;
                        } else {
                            newW = defaultWidth * ratioH;
                            newH = rawH;
                        }
                        // Adds half of the aspect correction to the per-side shift so the centre
                        // stays put. Continuing the example: h goes from 10 to about 33, so the
                        // top margin moves up 33 while the height grows by 66.
                        w = (int) (w + (float) ((newW - rawW)*0.5));
                        h = (int) (h + (float) ((newH - rawH)*0.5));

                        new_ML = (int) (initialLeftMargin - w);
                        new_MT =  (int) (initialTopMargin - h);

                        // Width and height are each updated only while above 150 px, and each is
                        // checked on its own.
                        if ((int) newW > 150) {
                            parms.width = (int) newW;
                            parms.leftMargin = new_ML;
                        }

                        if ((int) newH > 150) {
                            parms.height = (int) newH;
                            parms.topMargin = new_MT;
                        }

                        rl.setLayoutParams(parms);
                        rl.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Each lift or extra-pointer event during a resize is reported as a long
                        // click on the sticker, and the listener consumes every event by returning
                        // true.
                        rl.performLongClick();
                        break;
                    }
                }
                rl.invalidate();
                invalidate();

                return true;
            }
        };
    }

    private OnTouchListener onTouchRotate() {
        return new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                // The rotate handle works in the parent's coordinates and casts the parent to
                // RelativeLayout.
                parentLayout = (RelativeLayout) getParent();
                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);
                int offsetX = location[0];
                int offsetY = location[1];
                int x = (int) event.getRawX() - offsetX;
                int y = (int) event.getRawY() - offsetY;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        initialRotation = rl.getRotation();
                        // The centre in parent coordinates, which is also the view's default pivot
                        // for setRotation.
                        centerX = parms.leftMargin + (ImageSticker.this.getWidth() / 2);
                        centerY = parms.topMargin + (ImageSticker.this.getHeight() / 2);
                        touchOffsetX = x - centerX;
                        // y is flipped so that up is positive, as Math.atan2 expects.
                        touchOffsetY = centerY - y;

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        // angle of the touch point around the sticker centre
                        double radians = Math.atan2(centerY - y, x - centerX);
                        // The start angle minus the current angle, so a clockwise drag gives a
                        // positive value, just as setRotation turns clockwise. Example: starting
                        // right of the centre (0°) and moving to straight below it (-90°) gives i
                        // = 90.
                        int i = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX)) - Math.toDegrees(radians));
                        if (i < 0) {
                            i += 360;
                        }

                        rl.setLayerType(LAYER_TYPE_HARDWARE, null);
                        // Adds the turn to the rotation saved at ACTION_DOWN and wraps it into one
                        // turn with % 360.
                        rl.setRotation((i + initialRotation) % 360);
                        break;
                    }

                }
                rl.invalidate();
                return true;
            }
        };
    }
}
