package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * The views of R.layout.activity_dial that its screen reads.
 */
public final class ActivityDialBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView evDialNumber;

  @NonNull
  public final ImageView ivDialActivityClose;

  @NonNull
  public final ImageView ivDialClear;

  @NonNull
  public final ImageView ivDialGoCall;

  @NonNull
  public final TextView ivDialNumberOne;

  @NonNull
  public final TextView ivDialNumberTwo;

  @NonNull
  public final TextView ivDialNumberThree;

  @NonNull
  public final TextView ivDialNumberFour;

  @NonNull
  public final TextView ivDialNumberFives;

  @NonNull
  public final TextView ivDialNumberSix;

  @NonNull
  public final TextView ivDialNumberSeven;

  @NonNull
  public final TextView ivDialNumberEight;

  @NonNull
  public final TextView ivDialNumberNine;

  @NonNull
  public final TextView ivDialNumberStar;

  @NonNull
  public final Button ivDialNumberZero;

  @NonNull
  public final TextView ivDialNumberJing;

  private ActivityDialBinding(@NonNull LinearLayout rootView, @NonNull TextView evDialNumber, @NonNull ImageView ivDialActivityClose, @NonNull ImageView ivDialClear, @NonNull ImageView ivDialGoCall, @NonNull TextView ivDialNumberOne, @NonNull TextView ivDialNumberTwo, @NonNull TextView ivDialNumberThree, @NonNull TextView ivDialNumberFour, @NonNull TextView ivDialNumberFives, @NonNull TextView ivDialNumberSix, @NonNull TextView ivDialNumberSeven, @NonNull TextView ivDialNumberEight, @NonNull TextView ivDialNumberNine, @NonNull TextView ivDialNumberStar, @NonNull Button ivDialNumberZero, @NonNull TextView ivDialNumberJing) {
    this.rootView = rootView;
    this.evDialNumber = evDialNumber;
    this.ivDialActivityClose = ivDialActivityClose;
    this.ivDialClear = ivDialClear;
    this.ivDialGoCall = ivDialGoCall;
    this.ivDialNumberOne = ivDialNumberOne;
    this.ivDialNumberTwo = ivDialNumberTwo;
    this.ivDialNumberThree = ivDialNumberThree;
    this.ivDialNumberFour = ivDialNumberFour;
    this.ivDialNumberFives = ivDialNumberFives;
    this.ivDialNumberSix = ivDialNumberSix;
    this.ivDialNumberSeven = ivDialNumberSeven;
    this.ivDialNumberEight = ivDialNumberEight;
    this.ivDialNumberNine = ivDialNumberNine;
    this.ivDialNumberStar = ivDialNumberStar;
    this.ivDialNumberZero = ivDialNumberZero;
    this.ivDialNumberJing = ivDialNumberJing;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ev_dial_number;
      TextView evDialNumber = ViewBindings.findChildViewById(rootView, id);
      if (evDialNumber == null) {
        break missingId;
      }

      id = R.id.iv_dial_activity_close;
      ImageView ivDialActivityClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialActivityClose == null) {
        break missingId;
      }

      id = R.id.iv_dial_clear;
      ImageView ivDialClear = ViewBindings.findChildViewById(rootView, id);
      if (ivDialClear == null) {
        break missingId;
      }

      id = R.id.iv_dial_go_call;
      ImageView ivDialGoCall = ViewBindings.findChildViewById(rootView, id);
      if (ivDialGoCall == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_one;
      TextView ivDialNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberOne == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_two;
      TextView ivDialNumberTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberTwo == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_three;
      TextView ivDialNumberThree = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberThree == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_four;
      TextView ivDialNumberFour = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberFour == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_fives;
      TextView ivDialNumberFives = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberFives == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_six;
      TextView ivDialNumberSix = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberSix == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_seven;
      TextView ivDialNumberSeven = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberSeven == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_eight;
      TextView ivDialNumberEight = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberEight == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_nine;
      TextView ivDialNumberNine = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberNine == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_star;
      TextView ivDialNumberStar = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberStar == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_zero;
      Button ivDialNumberZero = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberZero == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_jing;
      TextView ivDialNumberJing = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberJing == null) {
        break missingId;
      }

      return new ActivityDialBinding((LinearLayout) rootView, evDialNumber, ivDialActivityClose, ivDialClear, ivDialGoCall, ivDialNumberOne, ivDialNumberTwo, ivDialNumberThree, ivDialNumberFour, ivDialNumberFives, ivDialNumberSix, ivDialNumberSeven, ivDialNumberEight, ivDialNumberNine, ivDialNumberStar, ivDialNumberZero, ivDialNumberJing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
