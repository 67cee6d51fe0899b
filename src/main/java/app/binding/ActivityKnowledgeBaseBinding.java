package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.menu.ItemSelectPopupView;

/**
 * Holds the views of R.layout.activity_knowledge_base (the knowledge-base search screen).
 */
public final class ActivityKnowledgeBaseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView knowledgeBaseListView;

  @NonNull
  public final EditText knowledgeBaseSearchBar;

  @NonNull
  public final TextView knowledgeBaseSearchCancel;

  @NonNull
  public final TextView knowledgeBaseQuestionBank;

  @NonNull
  public final TextView knowledgeBaseDocumentCentral;

  @NonNull
  public final CheckBox knowledgeBaseAccurateOnly;

  @NonNull
  public final TextView knowledgeBaseDocumentCount;

  @NonNull
  public final View knowledgeBaseSearchResultView;

  @NonNull
  public final ItemSelectPopupView knowledgeBaseRobotSelect;

  @NonNull
  public final View knowledgeBaseEmptyView;

  private ActivityKnowledgeBaseBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.knowledgeBaseListView = rootView.findViewById(R.id.knowledge_base_list_view);
    this.knowledgeBaseSearchBar = rootView.findViewById(R.id.knowledge_base_search_bar);
    this.knowledgeBaseSearchCancel = rootView.findViewById(R.id.knowledge_base_search_cancel);
    this.knowledgeBaseQuestionBank = rootView.findViewById(R.id.knowledge_base_question_bank);
    this.knowledgeBaseDocumentCentral = rootView.findViewById(R.id.knowledge_base_document_central);
    this.knowledgeBaseAccurateOnly = rootView.findViewById(R.id.knowledge_base_accurate_only);
    this.knowledgeBaseDocumentCount = rootView.findViewById(R.id.knowledge_base_document_count);
    this.knowledgeBaseSearchResultView = rootView.findViewById(R.id.knowledge_base_search_result_view);
    this.knowledgeBaseRobotSelect = rootView.findViewById(R.id.knowledge_base_robot_select);
    this.knowledgeBaseEmptyView = rootView.findViewById(R.id.knowledge_base_empty_view);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_knowledge_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ActivityKnowledgeBaseBinding((LinearLayout) root);
  }
}
