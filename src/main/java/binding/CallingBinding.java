package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.WaveView;

/**
 * The views of R.layout.calling that its screen reads.
 */
public final class CallingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCallingDetail;

  @NonNull
  public final ImageView ivCallingByeBtn;

  @NonNull
  public final ImageView ivCallingHandsFreeBtn;

  @NonNull
  public final ImageView ivCallingKeyboard;

  @NonNull
  public final TextView ivCallingKeyboardHide;

  @NonNull
  public final TextView ivDialNumberEight;

  @NonNull
  public final TextView ivDialNumberFives;

  @NonNull
  public final TextView ivDialNumberFour;

  @NonNull
  public final TextView ivDialNumberJing;

  @NonNull
  public final TextView ivDialNumberNine;

  @NonNull
  public final TextView ivDialNumberOne;

  @NonNull
  public final TextView ivDialNumberSeven;

  @NonNull
  public final TextView ivDialNumberSix;

  @NonNull
  public final TextView ivDialNumberStar;

  @NonNull
  public final TextView ivDialNumberThree;

  @NonNull
  public final TextView ivDialNumberTwo;

  @NonNull
  public final TextView ivDialNumberZero;

  @NonNull
  public final LinearLayout llCallingKeyboard;

  @NonNull
  public final TextView tvCallingAddress;

  @NonNull
  public final TextView tvCallingNumber;

  @NonNull
  public final TextView tvCallingTime;

  @NonNull
  public final WaveView wvCallingWaveView;

  private CallingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCallingDetail, @NonNull ImageView ivCallingByeBtn, @NonNull ImageView ivCallingHandsFreeBtn, @NonNull ImageView ivCallingKeyboard, @NonNull TextView ivCallingKeyboardHide, @NonNull TextView ivDialNumberEight, @NonNull TextView ivDialNumberFives, @NonNull TextView ivDialNumberFour, @NonNull TextView ivDialNumberJing, @NonNull TextView ivDialNumberNine, @NonNull TextView ivDialNumberOne, @NonNull TextView ivDialNumberSeven, @NonNull TextView ivDialNumberSix, @NonNull TextView ivDialNumberStar, @NonNull TextView ivDialNumberThree, @NonNull TextView ivDialNumberTwo, @NonNull TextView ivDialNumberZero, @NonNull LinearLayout llCallingKeyboard, @NonNull TextView tvCallingAddress, @NonNull TextView tvCallingNumber, @NonNull TextView tvCallingTime, @NonNull WaveView wvCallingWaveView) {
    this.rootView = rootView;
    this.ivCallingDetail = ivCallingDetail;
    this.ivCallingByeBtn = ivCallingByeBtn;
    this.ivCallingHandsFreeBtn = ivCallingHandsFreeBtn;
    this.ivCallingKeyboard = ivCallingKeyboard;
    this.ivCallingKeyboardHide = ivCallingKeyboardHide;
    this.ivDialNumberEight = ivDialNumberEight;
    this.ivDialNumberFives = ivDialNumberFives;
    this.ivDialNumberFour = ivDialNumberFour;
    this.ivDialNumberJing = ivDialNumberJing;
    this.ivDialNumberNine = ivDialNumberNine;
    this.ivDialNumberOne = ivDialNumberOne;
    this.ivDialNumberSeven = ivDialNumberSeven;
    this.ivDialNumberSix = ivDialNumberSix;
    this.ivDialNumberStar = ivDialNumberStar;
    this.ivDialNumberThree = ivDialNumberThree;
    this.ivDialNumberTwo = ivDialNumberTwo;
    this.ivDialNumberZero = ivDialNumberZero;
    this.llCallingKeyboard = llCallingKeyboard;
    this.tvCallingAddress = tvCallingAddress;
    this.tvCallingNumber = tvCallingNumber;
    this.tvCallingTime = tvCallingTime;
    this.wvCallingWaveView = wvCallingWaveView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.calling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_calling_detail;
      ImageView ivCallingDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivCallingDetail == null) {
        break missingId;
      }

      id = R.id.iv_calling_byeBtn;
      ImageView ivCallingByeBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivCallingByeBtn == null) {
        break missingId;
      }

      id = R.id.iv_calling_hands_free_btn;
      ImageView ivCallingHandsFreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivCallingHandsFreeBtn == null) {
        break missingId;
      }

      id = R.id.iv_calling_keyboard;
      ImageView ivCallingKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (ivCallingKeyboard == null) {
        break missingId;
      }

      id = R.id.iv_calling_keyboard_hide;
      TextView ivCallingKeyboardHide = ViewBindings.findChildViewById(rootView, id);
      if (ivCallingKeyboardHide == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_eight;
      TextView ivDialNumberEight = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberEight == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_fives;
      TextView ivDialNumberFives = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberFives == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_four;
      TextView ivDialNumberFour = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberFour == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_jing;
      TextView ivDialNumberJing = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberJing == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_nine;
      TextView ivDialNumberNine = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberNine == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_one;
      TextView ivDialNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberOne == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_seven;
      TextView ivDialNumberSeven = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberSeven == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_six;
      TextView ivDialNumberSix = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberSix == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_star;
      TextView ivDialNumberStar = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberStar == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_three;
      TextView ivDialNumberThree = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberThree == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_two;
      TextView ivDialNumberTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberTwo == null) {
        break missingId;
      }

      id = R.id.iv_dial_number_zero;
      TextView ivDialNumberZero = ViewBindings.findChildViewById(rootView, id);
      if (ivDialNumberZero == null) {
        break missingId;
      }

      id = R.id.ll_calling_keyboard;
      LinearLayout llCallingKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (llCallingKeyboard == null) {
        break missingId;
      }

      id = R.id.tv_calling_address;
      TextView tvCallingAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvCallingAddress == null) {
        break missingId;
      }

      id = R.id.tv_calling_number;
      TextView tvCallingNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCallingNumber == null) {
        break missingId;
      }

      id = R.id.tv_calling_time;
      TextView tvCallingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallingTime == null) {
        break missingId;
      }

      id = R.id.wv_calling_wave_view;
      WaveView wvCallingWaveView = ViewBindings.findChildViewById(rootView, id);
      if (wvCallingWaveView == null) {
        break missingId;
      }

      return new CallingBinding((LinearLayout) rootView, ivCallingDetail, ivCallingByeBtn, ivCallingHandsFreeBtn, ivCallingKeyboard, ivCallingKeyboardHide, ivDialNumberEight, ivDialNumberFives, ivDialNumberFour, ivDialNumberJing, ivDialNumberNine, ivDialNumberOne, ivDialNumberSeven, ivDialNumberSix, ivDialNumberStar, ivDialNumberThree, ivDialNumberTwo, ivDialNumberZero, llCallingKeyboard, tvCallingAddress, tvCallingNumber, tvCallingTime, wvCallingWaveView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
