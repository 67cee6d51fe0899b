package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.qiyukf.desk.R;

/**
 * Typed views of the activity_call_record_detail layout (a call record's detail).
 */
public final class ActivityCallRecordDetailBinding {
  private final ScrollView rootView;

  public final TextView tvCallRecordSatisfaction;
  public final TextView tvCallRecordServiceStaff;
  public final TextView tvCallRecordStartTime;
  public final TextView tvCallRecordToNumber;
  public final ConstraintLayout clCallNumber;
  public final ConstraintLayout clCallNumberLocation;
  public final ConstraintLayout clCallRecordEndTime;
  public final ConstraintLayout clCallRecordID;
  public final ConstraintLayout clCallRecordNavigationInfo;
  public final ConstraintLayout clCallRecordProcessTime;
  public final ConstraintLayout clCallRecordSatisfaction;
  public final ConstraintLayout clCallRecordServiceStaff;
  public final ConstraintLayout clCallRecordStartTime;
  public final ConstraintLayout clCallReordVisitor;
  public final ConstraintLayout clCallReordVisitorEmail;
  public final ConstraintLayout clCallReordVisitorIsVip;
  public final ConstraintLayout clCallReordVisitorPhone;
  public final FrameLayout flCallRecordTagShadow;
  public final ImageView ivCallRecordDetailTagLabel;
  public final LinearLayout llCallRecordDetailCallParent;
  public final LinearLayout llCallRecordDetailOnlineParent;
  public final LinearLayout llCallRecordDetailTagParent;
  public final LinearLayout llCallRecordDetailWorksheetParent;
  public final TextView tvCallRecordDetailNavigationInfo;
  public final TextView tvCallRecordDetailNoTag;
  public final TextView tvCallRecordDetailVisitorEmail;
  public final TextView tvCallRecordDetailVisitorIsvip;
  public final TextView tvCallRecordDetailVisitorName;
  public final TextView tvCallRecordDetailVisitorPhone;
  public final TextView tvCallRecordEndTime;
  public final TextView tvCallRecordFromNumber;
  public final TextView tvCallRecordID;
  public final TextView tvCallRecordNumberLocation;
  public final TextView tvCallRecordProcessTime;

  private ActivityCallRecordDetailBinding(ScrollView rootView) {
    this.rootView = rootView;
    tvCallRecordSatisfaction = find(rootView, R.id.tv_call_record_satisfaction);
    tvCallRecordServiceStaff = find(rootView, R.id.tv_call_record_service_staff);
    tvCallRecordStartTime = find(rootView, R.id.tv_call_record_start_time);
    tvCallRecordToNumber = find(rootView, R.id.tv_call_record_to_number);
    clCallNumber = find(rootView, R.id.cl_call_number);
    clCallNumberLocation = find(rootView, R.id.cl_call_number_location);
    clCallRecordEndTime = find(rootView, R.id.cl_call_record_end_time);
    clCallRecordID = find(rootView, R.id.cl_call_record_ID);
    clCallRecordNavigationInfo = find(rootView, R.id.cl_call_record_navigation_info);
    clCallRecordProcessTime = find(rootView, R.id.cl_call_record_process_time);
    clCallRecordSatisfaction = find(rootView, R.id.cl_call_record_satisfaction);
    clCallRecordServiceStaff = find(rootView, R.id.cl_call_record_service_staff);
    clCallRecordStartTime = find(rootView, R.id.cl_call_record_start_time);
    clCallReordVisitor = find(rootView, R.id.cl_call_reord_visitor);
    clCallReordVisitorEmail = find(rootView, R.id.cl_call_reord_visitor_email);
    clCallReordVisitorIsVip = find(rootView, R.id.cl_call_reord_visitor_is_vip);
    clCallReordVisitorPhone = find(rootView, R.id.cl_call_reord_visitor_phone);
    flCallRecordTagShadow = find(rootView, R.id.fl_call_record_tag_shadow);
    ivCallRecordDetailTagLabel = find(rootView, R.id.iv_call_record_detail_tag_label);
    llCallRecordDetailCallParent = find(rootView, R.id.ll_call_record_detail_call_parent);
    llCallRecordDetailOnlineParent = find(rootView, R.id.ll_call_record_detail_online_parent);
    llCallRecordDetailTagParent = find(rootView, R.id.ll_call_record_detail_tagParent);
    llCallRecordDetailWorksheetParent = find(rootView, R.id.ll_call_record_detail_worksheet_parent);
    tvCallRecordDetailNavigationInfo = find(rootView, R.id.tv_call_record_detail_navigation_info);
    tvCallRecordDetailNoTag = find(rootView, R.id.tv_call_record_detail_no_tag);
    tvCallRecordDetailVisitorEmail = find(rootView, R.id.tv_call_record_detail_visitor_email);
    tvCallRecordDetailVisitorIsvip = find(rootView, R.id.tv_call_record_detail_visitor_isvip);
    tvCallRecordDetailVisitorName = find(rootView, R.id.tv_call_record_detail_visitor_name);
    tvCallRecordDetailVisitorPhone = find(rootView, R.id.tv_call_record_detail_visitor_phone);
    tvCallRecordEndTime = find(rootView, R.id.tv_call_record_end_time);
    tvCallRecordFromNumber = find(rootView, R.id.tv_call_record_from_number);
    tvCallRecordID = find(rootView, R.id.tv_call_record_ID);
    tvCallRecordNumberLocation = find(rootView, R.id.tv_call_record_number_location);
    tvCallRecordProcessTime = find(rootView, R.id.tv_call_record_process_time);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityCallRecordDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityCallRecordDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_call_record_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCallRecordDetailBinding bind(View rootView) {
    return new ActivityCallRecordDetailBinding((ScrollView) rootView);
  }

  /**
   * Throws a NullPointerException naming the required view that the layout lacks.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
