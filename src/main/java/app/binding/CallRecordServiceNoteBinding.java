package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * The views of R.layout.call_record_service_note that its screen reads.
 */
public final class CallRecordServiceNoteBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clCallServiceEndTime;

  @NonNull
  public final ConstraintLayout clCallServiceId;

  @NonNull
  public final ConstraintLayout clCallServiceNavigationInfo;

  @NonNull
  public final ConstraintLayout clCallServiceProcessTime;

  @NonNull
  public final ConstraintLayout clCallServiceSatisfaction;

  @NonNull
  public final ConstraintLayout clCallServiceStaff;

  @NonNull
  public final ConstraintLayout clCallServiceStartTime;

  @NonNull
  public final ConstraintLayout clRecordCallNumber;

  @NonNull
  public final ConstraintLayout clRecordCallNumberLocation;

  @NonNull
  public final TextView tvCallServiceNoteFromNumber;

  @NonNull
  public final TextView tvCallServiceNoteToNumber;

  @NonNull
  public final TextView tvCallServiceNoteNumberLocation;

  @NonNull
  public final TextView tvCallServiceNoteServiceStaff;

  @NonNull
  public final TextView tvCallServiceNoteProcessTime;

  @NonNull
  public final TextView tvCallServiceNoteStartTime;

  @NonNull
  public final TextView tvCallServiceNoteEndTime;

  @NonNull
  public final TextView tvCallServiceNoteID;

  @NonNull
  public final TextView tvCallServiceNoteDetailNavigationInfo;

  @NonNull
  public final TextView tvCallServiceNoteSatisfaction;

  private CallRecordServiceNoteBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout clCallServiceEndTime, @NonNull ConstraintLayout clCallServiceId, @NonNull ConstraintLayout clCallServiceNavigationInfo, @NonNull ConstraintLayout clCallServiceProcessTime, @NonNull ConstraintLayout clCallServiceSatisfaction, @NonNull ConstraintLayout clCallServiceStaff, @NonNull ConstraintLayout clCallServiceStartTime, @NonNull ConstraintLayout clRecordCallNumber, @NonNull ConstraintLayout clRecordCallNumberLocation, @NonNull TextView tvCallServiceNoteFromNumber, @NonNull TextView tvCallServiceNoteToNumber, @NonNull TextView tvCallServiceNoteNumberLocation, @NonNull TextView tvCallServiceNoteServiceStaff, @NonNull TextView tvCallServiceNoteProcessTime, @NonNull TextView tvCallServiceNoteStartTime, @NonNull TextView tvCallServiceNoteEndTime, @NonNull TextView tvCallServiceNoteID, @NonNull TextView tvCallServiceNoteDetailNavigationInfo, @NonNull TextView tvCallServiceNoteSatisfaction) {
    this.rootView = rootView;
    this.clCallServiceEndTime = clCallServiceEndTime;
    this.clCallServiceId = clCallServiceId;
    this.clCallServiceNavigationInfo = clCallServiceNavigationInfo;
    this.clCallServiceProcessTime = clCallServiceProcessTime;
    this.clCallServiceSatisfaction = clCallServiceSatisfaction;
    this.clCallServiceStaff = clCallServiceStaff;
    this.clCallServiceStartTime = clCallServiceStartTime;
    this.clRecordCallNumber = clRecordCallNumber;
    this.clRecordCallNumberLocation = clRecordCallNumberLocation;
    this.tvCallServiceNoteFromNumber = tvCallServiceNoteFromNumber;
    this.tvCallServiceNoteToNumber = tvCallServiceNoteToNumber;
    this.tvCallServiceNoteNumberLocation = tvCallServiceNoteNumberLocation;
    this.tvCallServiceNoteServiceStaff = tvCallServiceNoteServiceStaff;
    this.tvCallServiceNoteProcessTime = tvCallServiceNoteProcessTime;
    this.tvCallServiceNoteStartTime = tvCallServiceNoteStartTime;
    this.tvCallServiceNoteEndTime = tvCallServiceNoteEndTime;
    this.tvCallServiceNoteID = tvCallServiceNoteID;
    this.tvCallServiceNoteDetailNavigationInfo = tvCallServiceNoteDetailNavigationInfo;
    this.tvCallServiceNoteSatisfaction = tvCallServiceNoteSatisfaction;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallRecordServiceNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallRecordServiceNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_record_service_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallRecordServiceNoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cl_call_service_end_time;
      ConstraintLayout clCallServiceEndTime = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceEndTime == null) {
        break missingId;
      }

      id = R.id.cl_call_service_id;
      ConstraintLayout clCallServiceId = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceId == null) {
        break missingId;
      }

      id = R.id.cl_call_service_navigation_info;
      ConstraintLayout clCallServiceNavigationInfo = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceNavigationInfo == null) {
        break missingId;
      }

      id = R.id.cl_call_service_process_time;
      ConstraintLayout clCallServiceProcessTime = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceProcessTime == null) {
        break missingId;
      }

      id = R.id.cl_call_service_satisfaction;
      ConstraintLayout clCallServiceSatisfaction = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceSatisfaction == null) {
        break missingId;
      }

      id = R.id.cl_call_service_staff;
      ConstraintLayout clCallServiceStaff = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceStaff == null) {
        break missingId;
      }

      id = R.id.cl_call_service_start_time;
      ConstraintLayout clCallServiceStartTime = ViewBindings.findChildViewById(rootView, id);
      if (clCallServiceStartTime == null) {
        break missingId;
      }

      id = R.id.cl_record_call_number;
      ConstraintLayout clRecordCallNumber = ViewBindings.findChildViewById(rootView, id);
      if (clRecordCallNumber == null) {
        break missingId;
      }

      id = R.id.cl_record_call_number_location;
      ConstraintLayout clRecordCallNumberLocation = ViewBindings.findChildViewById(rootView, id);
      if (clRecordCallNumberLocation == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_from_number;
      TextView tvCallServiceNoteFromNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteFromNumber == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_to_number;
      TextView tvCallServiceNoteToNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteToNumber == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_number_location;
      TextView tvCallServiceNoteNumberLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteNumberLocation == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_service_staff;
      TextView tvCallServiceNoteServiceStaff = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteServiceStaff == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_process_time;
      TextView tvCallServiceNoteProcessTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteProcessTime == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_start_time;
      TextView tvCallServiceNoteStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteStartTime == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_end_time;
      TextView tvCallServiceNoteEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteEndTime == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_id;
      TextView tvCallServiceNoteID = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteID == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_detail_navigation_info;
      TextView tvCallServiceNoteDetailNavigationInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteDetailNavigationInfo == null) {
        break missingId;
      }

      id = R.id.tv_call_service_note_satisfaction;
      TextView tvCallServiceNoteSatisfaction = ViewBindings.findChildViewById(rootView, id);
      if (tvCallServiceNoteSatisfaction == null) {
        break missingId;
      }

      return new CallRecordServiceNoteBinding((LinearLayout) rootView, clCallServiceEndTime, clCallServiceId, clCallServiceNavigationInfo, clCallServiceProcessTime, clCallServiceSatisfaction, clCallServiceStaff, clCallServiceStartTime, clRecordCallNumber, clRecordCallNumberLocation, tvCallServiceNoteFromNumber, tvCallServiceNoteToNumber, tvCallServiceNoteNumberLocation, tvCallServiceNoteServiceStaff, tvCallServiceNoteProcessTime, tvCallServiceNoteStartTime, tvCallServiceNoteEndTime, tvCallServiceNoteID, tvCallServiceNoteDetailNavigationInfo, tvCallServiceNoteSatisfaction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
