/*
 * Robolectric tests, with native graphics, for the card gallery (Card_Activity) and the card
 * editor (Editing_Card_Activity). The gallery unpacks card assets into BirthdayAssetsData under
 * the app's files folder. Tapping a card starts the editor, which reads the chosen card from the
 * static Card_Position and places a name sticker that it exposes as the static text_Artt.
 * Background work such as unpacking, image loading, and saving is awaited by waitUntil, which
 * polls a condition and idles the main looper between checks. Time-based steps are driven by
 * idleFor. resetStatics clears the shared statics before each test.
 */
package barc.birthremind.birthagecal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.*;
import android.text.*;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import barc.birthremind.birthagecal.Editing_Card_Activity.TextSticker;
import barc.birthremind.birthagecal.Sticker.ImageSticker;
import barc.birthremind.birthagecal.Text_sticker.ResizeTextView;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The greeting-card gallery and the card editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingCardTest {

    /**
     * Holds the last editor built by startEditor, so a test can drive its lifecycle later, as the
     * save test does after sharing.
     */
    private ActivityController<Editing_Card_Activity> editorController;

    /**
     * These statics survive between activities and tests, so each test starts from no card, no
     * contact, and no sticker.
     */
    @Before
    public void resetStatics() {
        Card_Activity.Card_Position = -1;
        ContactBirthday_Activity.SelectedContactName = null;
        Editing_Card_Activity.text_Artt = null;
    }

    /**
     * Every per-card table must have one entry per thumbnail, since a card's index is looked up in
     * each of them.
     */
    @Test
    public void galleryUnpacksArchiveOnceThenShowsOneThumbnailPerCard() {
        Card_Activity gallery = gallery(cardsFor("Anna", "birthdaylist"));
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Preparing Data...", shadowOf(preparing).getMessage().toString());
        // Unpacking runs in the background; the adapter is set only when it has finished, and the
        // dialog is closed by then.
        waitUntil("unpacked", () -> gallery.cardRecyclerView.getAdapter() != null);
        assertFalse(preparing.isShowing());

        // Sorted by name, so index i is the i-th card as the gallery lists it.
        File[] thumbs = assets(gallery, "thumb");
        assertEquals(4, thumbs.length);
        assertEquals(thumbs.length, assets(gallery, "Frame").length);
        // The X and Y positions, font index, and colour index each hold one value per card.
        for (int array : new int[] {R.array.X_ImagePosition, R.array.Y_ImagePosition, R.array.Font_Position, R.array.Color_Position}) {
            assertEquals(thumbs.length, gallery.getResources().getIntArray(array).length);
        }
        assertThumbnails(gallery, thumbs);

        // Already unpacked: shown at once, and a removed card stays removed.
        assertTrue(thumbs[3].delete());
        // Reopening must not show the preparing dialog again, so the shown-dialog count stays the
        // same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Card_Activity again = gallery(cardsFor("Anna", "birthdaylist"));
        assertNotNull(again.cardRecyclerView.getAdapter());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The gallery lists the thumbnails in the folder rather than unpacking again, so the
        // deleted fourth card does not come back.
        assertThumbnails(again, Arrays.copyOf(thumbs, 3));
    }

    @Test
    public void tappingCardOpensEditorWithItsFrameAndNameStickerAndBackReturns() {
        Card_Activity gallery = openGallery();
        assertThumbnails(gallery, assets(gallery, "thumb"));
        int card = 2;
        // Card 2 is used so the test reads from the middle of the per-card tables, not their first
        // entry.
        View item = gallery.cardRecyclerView.findViewHolderForAdapterPosition(card).itemView;
        // The thumbnail's centre colour later identifies the frame that the editor loads.
        int thumbColour = centre(((ImageView) item.findViewById(R.id.catImage)).getDrawable());
        item.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // At 1400 ms the editor has not started yet; at 1500 ms it has, and the wait dialog is
        // closed.
        idleFor(1400);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Editing_Card_Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(wait.isShowing());

        Editing_Card_Activity editor = startEditor(next);
        // The editor's frame must show the same picture as the tapped thumbnail, matched by centre
        // colour.
        assertNear(thumbColour, centre(editor.card_Img.getDrawable()));
        TextSticker name = Editing_Card_Activity.text_Artt;
        assertSame(editor.savelayout, name.getParent());
        assertEquals("Anna", name.getstring());
        // The sticker's margins place it on the frame. The X and Y tables are in units of 1/1080
        // of the frame's size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) name.getLayoutParams();
        int w = editor.card_Img.getWidth(), h = editor.card_Img.getHeight();
        assertTrue(w > 0 && h > 0);
        // Integer division, as in the editor. Example: a 540 px wide frame with X position 200
        // gives 540*200/1080 = 100 px.
        assertEquals(w * intArray(R.array.X_ImagePosition)[card] / 1080, lp.leftMargin);
        assertEquals(h * intArray(R.array.Y_ImagePosition)[card] / 1080, lp.topMargin);
        // Color_Position picks an index into colorcode, so there are two lookups.
        assertEquals(intArray(R.array.colorcode)[intArray(R.array.Color_Position)[card]], name.getCurrentTextColor());
        // the editor takes the font files in the order the folder lists them
        File font = new File(editor.getFilesDir(), "BirthdayAssetsData/Font").listFiles()[intArray(R.array.Font_Position)[card]];
        // Typeface objects built from the same file are not the same instance, so the faces are
        // compared by glyph widths instead.
        assertEquals(font.getName(), fontKey(Typeface.createFromFile(font)), fontKey(name.textViewArt.getTypeface()));

        // Back from the editor only finishes it; it starts nothing, so the gallery below is shown
        // again.
        editor.findViewById(R.id.ec_back).performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    /**
     * Covers adding a text sticker, the empty-text toast, recolouring and restyling only the
     * selected sticker, and editing text while colour and font are kept.
     */
    @Test
    public void textStickersAreAddedEditedRecolouredAndRestyled() {
        Editing_Card_Activity editor = openEditorOn(0);
        int[] colours = intArray(R.array.colorcode);
        TextSticker name = Editing_Card_Activity.text_Artt;
        int children = editor.savelayout.getChildCount();

        // The add-text dialog refuses empty text: it shows a toast, stays open, and adds no
        // sticker.
        editor.findViewById(R.id.addTextBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addtextdiBtn).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(children, editor.savelayout.getChildCount());
        ((EditText) dialog.findViewById(R.id.EnterEditText)).setText("Happy birthday");
        dialog.findViewById(R.id.addtextdiBtn).performClick();
        assertFalse(dialog.isShowing());
        // A new sticker is appended as the last child of the card layout and starts in the first
        // colour.
        assertEquals(children + 1, editor.savelayout.getChildCount());
        TextSticker greeting = (TextSticker) editor.savelayout.getChildAt(children);
        assertEquals("Happy birthday", greeting.getstring());
        assertEquals(colours[0], greeting.getCurrentTextColor());

        // Choose the name sticker, then a swatch and a font row for it.
        touch(name.textViewArt, 5, 5);
        // Touching a sticker makes it the selected one and opens the text panel.
        assertSame(name, Editing_Card_Activity.text_Artt);
        assertEquals(View.VISIBLE, editor.bottom_textEditor.getVisibility());
        // Gives the panel time to lay out, so the slider has a width to touch.
        idleFor(50);
        ColorSlider slider = editor.hori_ColorSlider;
        // Touches the middle of the fifth swatch, assuming equal widths. Example: 500 px and 10
        // colours give x = 225, inside 200 to 250, so the colour is index 4.
        touch(slider, slider.getWidth() * 4.5f / colours.length, slider.getHeight() / 2f);
        assertEquals(colours[4], name.getCurrentTextColor());
        // The other sticker keeps its colour, so only the selected sticker changes.
        assertEquals(colours[0], greeting.getCurrentTextColor());

        RecyclerView fonts = editor.Typeface_Recycler;
        // The row after the current font, wrapping to 0 at the end, always differs from the font
        // in use.
        int row = (name.getfontstyleposition() + 1) % fonts.getAdapter().getItemCount();
        View rowView = fonts.findViewHolderForAdapterPosition(row).itemView;
        Typeface rowFont = ((TextView) rowView.findViewById(R.id.stickerfont)).getTypeface();
        Typeface greetingFont = greeting.textViewArt.getTypeface();
        // The font is applied as the row's own Typeface instance, so assertSame holds.
        rowView.performClick();
        assertSame(rowFont, name.textViewArt.getTypeface());
        assertSame(greetingFont, greeting.textViewArt.getTypeface());

        // Its edit handle edits its text and keeps colour and font.
        name.findViewById(R.id.edit_text).performClick();
        // The edit dialog opens with the sticker's current text already filled in.
        dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.EnterEditText);
        // Only the text changes; colour, font, and the other sticker stay as they were.
        assertEquals("Anna", field.getText().toString());
        field.setText("Anna and Tom");
        dialog.findViewById(R.id.addtextdiBtn).performClick();
        assertEquals("Anna and Tom", name.getstring());
        assertEquals(colours[4], name.getCurrentTextColor());
        assertSame(rowFont, name.textViewArt.getTypeface());
        assertEquals("Happy birthday", greeting.getstring());
    }

    /**
     * Picking an image from the sticker panel places it on the card at full resolution, and its
     * handles flip it and remove it.
     */
    @Test
    public void stickerFromPanelIsPlacedFlippedAndClosed() {
        Editing_Card_Activity editor = openEditorOn(1);
        editor.findViewById(R.id.addStickerBtn).performClick();
        RecyclerView panel = editor.sticker_RecyclerView;
        // The panel is ready once its three items have their images loaded.
        waitUntil("sticker panel", () -> panel.getChildCount() == 3
                && ((ImageView) panel.getChildAt(0).findViewById(R.id.stickerimage)).getDrawable() != null);
        ImageView shown = panel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerimage);
        int shownColour = centre(shown.getDrawable());
        shown.performClick();
        // Leaves time for the chosen sticker to be added to the card.
        idleFor(250);

        // The newest sticker is the last child of the card layout.
        ImageSticker sticker = (ImageSticker) editor.savelayout.getChildAt(editor.savelayout.getChildCount() - 1);
        Drawable placed = sticker.imgSticker.getDrawable();
        Bitmap file = BitmapFactory.decodeFile(assets(editor, "Sticker")[0].getPath());
        // The placed bitmap has the file's full width, so the sticker uses the file itself, not
        // the panel's thumbnail.
        assertEquals("the whole file", file.getWidth(), ((BitmapDrawable) placed).getBitmap().getWidth());
        assertNear(shownColour, centre(placed));
        assertEquals(View.VISIBLE, sticker.imgFlip.getVisibility());
        // Flipping mirrors the image through scaleX, and a second flip restores it.
        sticker.imgFlip.performClick();
        assertEquals(-1f, sticker.imgSticker.getScaleX(), 0f);
        sticker.imgFlip.performClick();
        assertEquals(1f, sticker.imgSticker.getScaleX(), 0f);
        // Close takes the sticker off the card layout.
        sticker.imgClose.performClick();
        assertEquals(-1, editor.savelayout.indexOfChild(sticker));
    }

    /** A phone tall enough for the card above the open text panel (the default 470 dp is not). */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void saveAndShareWriteJpegOfCardAtFrameSize() {
        // The frame's on-screen size is what the saved JPEG must match.
        Editing_Card_Activity editor = openEditorOn(1);
        int w = editor.card_Img.getWidth(), h = editor.card_Img.getHeight();
        int frame = centre(editor.card_Img.getDrawable());
        TextSticker name = Editing_Card_Activity.text_Artt;
        // Selecting the name shows its edit handle, so the test can check that the handle is left
        // out of the saved image.
        touch(name.textViewArt, 5, 5);
        View handle = name.findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, handle.getVisibility());
        idleFor(50);
        // The handle centre is taken in the card layout's coordinates, which are also the JPEG's
        // pixel coordinates.
        int handleX = name.getLeft() + (handle.getLeft() + handle.getRight()) / 2;
        int handleY = name.getTop() + (handle.getTop() + handle.getBottom()) / 2;

        // Saving runs in the background; its "Save" toast marks the end.
        editor.findViewById(R.id.ec_save).performClick();
        waitUntil("Save toast", () -> "Save".equals(ShadowToast.getTextOfLatestToast()));
        // Saved cards go to the app's folder under the public Pictures folder, one file per save.
        File[] saved = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/" + editor.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        // At the handle's position the JPEG shows the frame colour, so the handle is not drawn
        // into the saved card.
        assertNear(frame, assertCard(saved[0], w, h, frame, name).getPixel(handleX, handleY));
        // The media scanner is told about the exact saved file.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // Sharing writes a separate file and wraps an image SEND intent in a chooser.
        editor.findViewById(R.id.ec_share).performClick();
        waitUntil("chooser", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream extra holds a file URI, so its path is the file on disk.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNear(frame, assertCard(shared, w, h, frame, name).getPixel(handleX, handleY));
        // Back from the chooser the temporary file goes.
        editorController.pause().stop().restart().start().resume();
        // After the lifecycle runs through restart and resume, the shared file no longer exists.
        assertFalse(shared.exists());
    }

    /**
     * Save works before the 300 ms setup has made the name sticker, and a failed write shows no
     * toast and sends no scan broadcast.
     */
    @Test
    public void saveBeforeTheNameStickerIsMadeSavesAndAFailedWriteIsNotReportedSaved() throws Exception {
        // AsyncTasks run on this test's own executor, so settle can wait for each save to finish.
        ExecutorService background = inBackground();
        openGallery();
        Card_Activity.Card_Position = 0;
        Editing_Card_Activity editor = Robolectric.buildActivity(Editing_Card_Activity.class).setup().get();
        // The editor is built directly, without startEditor, so the test can act before the setup
        // run.
        waitUntil("frame loaded", () -> editor.card_Img.getDrawable() != null);
        idleFor(100); // laid out; the setup waits for 300 ms
        // The name sticker has not been made yet.
        assertNull(Editing_Card_Activity.text_Artt);
        editor.findViewById(R.id.ec_save).performClick();
        settle(background);
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES + "/" + editor.getString(R.string.app_name));
        assertEquals(1, dir.listFiles().length);

        // storage that takes no file: a plain file stands where the folder goes
        assertTrue(Editing_Card_Activity.removeDirectory(dir) && dir.createNewFile());
        // Counted now, so the check below can show that the failed save added no broadcast.
        int broadcasts = shadowOf(app()).getBroadcastIntents().size();
        editor.findViewById(R.id.ec_save).performClick();
        settle(background);
        // The one toast is from the first save; the failed save adds none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(broadcasts, shadowOf(app()).getBroadcastIntents().size());
    }

    /**
     * The gallery's back button goes to the screen named by the "_from" extra and finishes in each
     * case.
     */
    @Test
    public void backFromGalleryGoesWhereFromSays() {
        // "birthdaylist" leads back to the birthday list.
        assertBackStarts(openGallery(), Birthday_list_Activity.class);
        // "service" leads to the start screen.
        assertBackStarts(gallery(cardsFor("Anna", "service")), StartingActivity.class);
        // The contacts screen sets the name itself and sends no extras.
        assertBackStarts(gallery(new Intent(app(), Card_Activity.class)), null);
    }

    /**
     * A null next means back must start no activity.
     */
    private static void assertBackStarts(Card_Activity gallery, Class<?> next) {
        gallery.findViewById(R.id.card_back).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        // Compares class names, with null standing for no started activity.
        assertEquals(next == null ? null : next.getName(), started == null ? null : started.getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    /**
     * Back closes the text panel first, then the sticker panel, and only then leaves.
     */
    @Test
    public void editorBackClosesOpenPanelsBeforeLeaving() {
        Editing_Card_Activity editor = openEditorOn(0);
        editor.findViewById(R.id.addStickerBtn).performClick();
        touch(Editing_Card_Activity.text_Artt.textViewArt, 5, 5);
        View back = editor.findViewById(R.id.ec_back);
        // The first back closes only the text panel opened last; the sticker panel stays open.
        back.performClick();
        assertEquals(View.GONE, editor.bottom_textEditor.getVisibility());
        assertEquals(View.VISIBLE, editor.bottom_stickerLayout.getVisibility());
        back.performClick();
        assertEquals(View.GONE, editor.bottom_stickerLayout.getVisibility());
        assertFalse(editor.isFinishing());
        // With both panels closed, back finishes the editor.
        back.performClick();
        assertTrue(editor.isFinishing());
    }

    /**
     * The name sticker's text size is the largest whole pixel size whose wrapped text fits the
     * view's content box.
     */
    @Test
    public void nameStickerFitsTextIntoItsBox() {
        Editing_Card_Activity editor = openEditorOn(0);
        ResizeTextView text = Editing_Card_Activity.text_Artt.textViewArt;
        // The content box is the view size minus compound padding, the space the text lays out in.
        int width = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
        int height = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
        float size = text.getTextSize();
        // Below 900 sp in pixels, so the text has been shrunk from a larger size.
        assertTrue("shrunk: " + size, size < 900 * editor.getResources().getDisplayMetrics().scaledDensity);
        // Laid out at this size, the text fits the height; at one pixel more it does not, so the
        // size is the largest that fits.
        assertTrue("fits at " + size, layoutHeight(text, size, width) <= height);
        assertTrue("largest that fits: " + size, layoutHeight(text, size + 1, width) > height);

        // A size set directly is kept as is and not fitted again.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        assertEquals(40f, text.getTextSize(), 0f);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start, and resume, so the gallery begins unpacking or listing at once.
     */
    private static Card_Activity gallery(Intent intent) {
        return Robolectric.buildActivity(Card_Activity.class, intent).setup().get();
    }

    /**
     * "_name" is the name printed on the card, and "_from" decides where back leads.
     */
    private static Intent cardsFor(String name, String from) {
        return new Intent(app(), Card_Activity.class)
                .putExtra("_name", name).putExtra("_from", from);
    }

    /** The cards for Anna from the birthday list, once the archive is unpacked. */
    private Card_Activity openGallery() {
        Card_Activity gallery = gallery(cardsFor("Anna", "birthdaylist"));
        // The adapter is set only after unpacking, so it marks the end of unpacking.
        waitUntil("unpacked", () -> gallery.cardRecyclerView.getAdapter() != null);
        return gallery;
    }

    private Editing_Card_Activity openEditorOn(int card) {
        openGallery();
        // The editor takes the card from this static, not from the intent.
        Card_Activity.Card_Position = card;
        return startEditor(new Intent(app(), Editing_Card_Activity.class));
    }

    /** Lets Glide put the frame in, then the 300 ms setup run and a layout pass. */
    private Editing_Card_Activity startEditor(Intent intent) {
        // Kept in the field so later steps can drive this editor's lifecycle.
        editorController = Robolectric.buildActivity(Editing_Card_Activity.class, intent).setup();
        Editing_Card_Activity editor = editorController.get();
        waitUntil("frame loaded", () -> editor.card_Img.getDrawable() != null);
        // 400 ms covers the 300 ms setup run and the layout pass after it.
        idleFor(400);
        return editor;
    }

    private static void assertThumbnails(Card_Activity gallery, File[] thumbs) {
        RecyclerView grid = gallery.cardRecyclerView;
        // Waits until rows exist and every visible row has its image loaded.
        waitUntil("thumbnails shown", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.catImage)).getDrawable() == null) return false;
            }
            return grid.getChildCount() > 0;
        });
        // Every thumbnail has a row, which relies on the gallery's grid showing them all at once.
        assertEquals(thumbs.length, grid.getChildCount());
        for (int i = 0; i < thumbs.length; i++) {
            ImageView image = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.catImage);
            // Each row shows its own file, matched by the centre colour within a tolerance of 6
            // per channel.
            assertNear(centre(BitmapFactory.decodeFile(thumbs[i].getPath())), centre(image.getDrawable()));
        }
    }

    /** A JPEG of the card: the frame's size and colour, with the name sticker's letters on it. */
    private static Bitmap assertCard(File jpeg, int w, int h, int frame, TextSticker name) {
        // The options receive the decoded MIME type, which shows the file really is a JPEG.
        BitmapFactory.Options format = new BitmapFactory.Options();
        Bitmap card = BitmapFactory.decodeFile(jpeg.getPath(), format);
        assertEquals("image/jpeg", format.outMimeType);
        assertEquals(w, card.getWidth());
        assertEquals(h, card.getHeight());
        // A pixel near the bottom-left corner, away from the name, must be the frame colour.
        assertNear(frame, card.getPixel(2, h - 3));
        int letters = 0;
        // The scan is limited to the sticker's box, clipped to the image size.
        for (int x = name.getLeft(); x < Math.min(w, name.getRight()); x++) {
            for (int y = name.getTop(); y < Math.min(h, name.getBottom()); y++) {
                // A looser tolerance of 40 per channel allows for JPEG changes at letter edges.
                if (near(name.getCurrentTextColor(), card.getPixel(x, y), 40)) letters++;
            }
        }
        // More than 200 text-coloured pixels show the name was drawn into the image.
        assertTrue("name drawn: " + letters, letters > 200);
        return card;
    }

    private static File[] assets(android.content.Context context, String folder) {
        File[] files = new File(context.getFilesDir(), "BirthdayAssetsData/" + folder).listFiles();
        // listFiles gives no fixed order, so the files are sorted for stable indexes.
        Arrays.sort(files);
        return files;
    }

    private static int[] intArray(int id) {
        return app().getResources().getIntArray(id);
    }

    private static int centre(Object image) {
        // Takes either a Bitmap or a BitmapDrawable; any other drawable would fail the cast.
        Bitmap b = image instanceof Bitmap ? (Bitmap) image : ((BitmapDrawable) image).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Glyph widths tell the fonts apart: a monospaced face gives i and M the same width. */
    private static String fontKey(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // At 100 px, width differences between fonts are large enough to tell them apart.
        paint.setTextSize(100);
        return paint.measureText("iiii") + "/" + paint.measureText("MMMM");
    }

    private static int layoutHeight(ResizeTextView view, float size, int width) {
        // A copy of the view's paint, so measuring at another size leaves the view itself
        // unchanged.
        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTextSize(size);
        // Uses the view's own line spacing and includes font padding, matching how the view lays
        // out the text.
        return new StaticLayout(view.getText().toString(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), true).getHeight();
    }

    private static boolean near(int expected, int actual, int tolerance) {
        // Compares the blue, green, and red bytes; alpha is skipped. Example: 0xFF102030 against
        // 0xFF10251F differs by 17 in blue, so with tolerance 6 it is not near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > tolerance) return false;
        }
        return true;
    }

    private static void assertNear(int expected, int actual) {
        // Tolerance 6 per channel absorbs scaling and decoding differences; hex in the message
        // shows both colours.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual, 6));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** AsyncTasks run their background part on the returned executor. */
    private static ExecutorService inBackground() {
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Replaces the executor for every later AsyncTask in this test, not only the next one.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Waits for the background parts handed on so far, then runs what they post. */
    private static void settle(ExecutorService background) throws Exception {
        // On one thread tasks run in order, so once this empty task completes, all earlier ones
        // have too; the wait gives up after 10 seconds.
        background.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused main looper's clock forward and runs everything that falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Background work (unpacking, Glide, saving) with the main looper run between looks. */
    private static void waitUntil(String what, BooleanSupplier done) {
        // At most 500 checks 20 ms apart, about 10 seconds; idling between checks runs results
        // posted by background work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks one last time, so a timeout fails with the name of what was awaited.
        assertTrue("waiting for " + what, done.getAsBoolean());
    }
}
