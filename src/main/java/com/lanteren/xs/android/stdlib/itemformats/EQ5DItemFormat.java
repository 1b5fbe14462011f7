/*
 * Input item for a vertical scale image. Touching the scale turns the touch height into a score
 * from 0 at the bottom to 100 at the top. It shows the score as text and draws a round thumb at
 * the touch point inside a frame layout. After the first layout pass, a saved answer is restored
 * and its thumb placed. The answer is the integer score, or null before any touch.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround;
import com.lanteren.xs.android.core.utils.DisplayUtil;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

import timber.log.Timber;

@ItemFormatAnnotation(
    name = "EQ5D Scale",
    control = "input",
    datatype = "integer",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.EQ5DItemFormat",
    description = "Cool description here.",
    category = "Scale",
    visibility = Level.DEVELOPER,
    weight = "50"
)
public class EQ5DItemFormat
    extends ItemFormat {

  private FrameLayout thumbLayout;
  private ImageView circleThumb;
  private ImageView scale;
  /**
   * Null until the scale is touched or a saved answer is restored; it is kept between 0 and 100.
   */
  private Integer score;

  /**
   * Kept in a field so the listener can remove itself after its first call.
   */
  private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

  public EQ5DItemFormat(Context context, FormEntryPrompt fep, IFormController controller) {
    super(context, fep, controller);
  }

  @Override
  public void clearAnswer() {}

  @Override
  public IAnswerData getAnswer() {
    if (score != null) {
      return new IntegerData(score);
    }
    return null;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void init() {
    super.init();

    LayoutInflater inflater = LayoutInflater.from(context);
    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(2131492989, null);
    final TextView log = layout.findViewById(2131297054);
    scale = layout.findViewById(2131297051);
    thumbLayout = layout.findViewById(2131296673);

    circleThumb = new ImageView(getContext());

    circleThumb
        .setImageDrawable(getResources().getDrawable(2131230866));

    // Down, move and up all update the score, so dragging follows the finger. Returning true
    // claims the whole gesture, so later move events keep arriving.
    scale.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Timber.e(String.valueOf(action));
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
            || action == MotionEvent.ACTION_UP) {
          // Example: on a 400 px scale a touch at y=100 gives ratio 0.25 and score 75. A touch
          // above the top is clamped to 100, and one below the bottom to 0. intValue truncates, so
          // y=1 gives 99.75 and then 99.
          float ratio = event.getY() / v.getHeight();
          float transWithoutRatio = event.getY();
          if (ratio > 1) {
            ratio = 1;
            transWithoutRatio = v.getHeight();
          } else if (ratio < 0) {
            ratio = 0;
            transWithoutRatio = 0;
          }
          score = Float.valueOf((float) 100 * (1 - ratio)).intValue();
          log.setText(
              Html.fromHtml(String.format(getContext().getString(2131886330), score + "")));
          setMarker(v.getWidth() / 2, transWithoutRatio);
        }

        return true;
      }
    });

    // The item's height is the screen height minus twice the action bar height, one line of
    // question text and 16 dp.
    final int height = context.getResources().getDisplayMetrics().heightPixels
        - 2 * AndroidBug5497Workaround.getActionBarHeight(context)
        - mQuestionText.getLineHeight() - DisplayUtil.dp2px(16, getContext());

    addView(layout, new LinearLayout.LayoutParams(-1, height));

    // The scale's size is zero until layout, so the restore waits for this callback. A stored
    // answer takes priority over the current score. y inverts the touch mapping, so score 75 on a
    // 400 px scale gives y=100.
    onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (mPrompt.getAnswerValue() != null) {
          score = (Integer) mPrompt.getAnswerValue().getValue();
        }
        if (score != null) {
          log.setText(
              Html.fromHtml(String.format(getContext().getString(2131886330), score + "")));
          setMarker(scale.getWidth() / 2,
              scale.getHeight() - scale.getHeight() * (score / 100f));
        }
        // The listener removes itself, so the restore runs once and does not override later
        // touches.
        getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
      }
    };

    getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
  }

  @Override
  public void setFocus(Context context) {}

  /**
   * The thumb is removed before it is added, since a view with a parent cannot be added again. It
   * is a square half the scale's width, centred on (x, y). For a 200 px scale it is 100 px, and
   * x=100 gives a left margin of 50.
   */
  private void setMarker(float x, float y) {
    thumbLayout.removeView(circleThumb);

    int dim = scale.getWidth() / 2;

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dim, dim);
    layoutParams.gravity = Gravity.TOP;
    layoutParams.setMargins((int) x - dim / 2, (int) y - dim / 2, 0, 0);

    circleThumb.setLayoutParams(layoutParams);
    thumbLayout.addView(circleThumb);
  }

  @Override
  public void setOnLongClickListener(View.OnLongClickListener listener) {}
}
