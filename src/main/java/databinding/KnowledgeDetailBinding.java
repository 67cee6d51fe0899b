package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

/**
 * Holds the views of R.layout.activity_knowledge_detail (one knowledge-base entry in detail).
 */
public final class KnowledgeDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView detailListView;

  private KnowledgeDetailBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.detailListView = rootView.findViewById(R.id.knowledge_detail_list_view);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KnowledgeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KnowledgeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_knowledge_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new KnowledgeDetailBinding((LinearLayout) root);
  }
}
