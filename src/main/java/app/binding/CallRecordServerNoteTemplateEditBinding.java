package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.qiyukf.desk.R;

/**
 * The views of R.layout.call_record_server_note_template_edit: the note fields list and the
 * save-and-apply button.
 */
public final class CallRecordServerNoteTemplateEditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSaveAndApply;

  @NonNull
  public final RecyclerView rvServerNoteList;

  private CallRecordServerNoteTemplateEditBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSaveAndApply, @NonNull RecyclerView rvServerNoteList) {
    this.rootView = rootView;
    this.btnSaveAndApply = btnSaveAndApply;
    this.rvServerNoteList = rvServerNoteList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallRecordServerNoteTemplateEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallRecordServerNoteTemplateEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_record_server_note_template_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallRecordServerNoteTemplateEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_save_and_apply;
      Button btnSaveAndApply = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAndApply == null) {
        break missingId;
      }

      id = R.id.rv_server_note_list;
      RecyclerView rvServerNoteList = ViewBindings.findChildViewById(rootView, id);
      if (rvServerNoteList == null) {
        break missingId;
      }

      return new CallRecordServerNoteTemplateEditBinding((LinearLayout) rootView, btnSaveAndApply,
          rvServerNoteList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
