/*
 * Shows paged comments for one spot. The spot id comes from the fragment arguments, and
 * CommentPresenter loads pages whose results return through onCommentsLoaded or onLoadFailed. Page
 * 1 loads when the view is created; later pages load when the list settles on its last item or the
 * status layout is tapped, and the hasMore and loading flags keep a new request from starting
 * while one is pending or after the last page. Tapping a comment's guide, through
 * GuideClickHandler, opens that guide's profile screen.
 */
package cn.beldevan.nilai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.adapter.GoodCommentAdapter;
import cn.beldevan.nilai.data.GoodComment;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.CommentPresenter;
import cn.beldevan.nilai.views.StatusLayout;

import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Fragment - 景点评论
 */
public class GoodCommentFragment extends BaseFragment {

  public static final String SPOT_ID = "spotId";

  private String spotId;
  private ArrayList<GoodComment.CommentListEntity> comments;
  private CommentPresenter commentPresenter;

  private StatusLayout statusLayout;
  private RecyclerView recyclerView;

  private GoodCommentAdapter commentAdapter;

  /**
   * Updated on every scroll and compared with the item count when scrolling stops.
   */
  private int lastVisiblePosition;
  /**
   * The next page to request; it starts at 1 and grows by one after each loaded page.
   */
  private int page = 1;
  private boolean hasMore = true;
  /**
   * True from a request until its success or failure callback, so a second request cannot start
   * meanwhile.
   */
  private boolean loading;

  private GuideClickHandler clickHandler;

  /**
   * 创建Fragment
   *
   * @param spotId 景点ID
   * @return GoodCommentFragment - 景点评论Fragment
   */
  public static GoodCommentFragment newInstance(String spotId) {
    GoodCommentFragment fragment = new GoodCommentFragment();
    Bundle args = new Bundle();
    args.putString(SPOT_ID, spotId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      spotId = getArguments().getString(SPOT_ID);
    }
    // Created in onCreate, before the view, so loadComments in onViewCreated can use it.
    commentPresenter = new CommentPresenter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_good_comment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    statusLayout = (StatusLayout) ViewFinder.findView(view, R.id.layout_status);
    recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    float left = SystemInfo.dp2px(8f);
    recyclerView.addItemDecoration(new ColorDividerDecoration(1, left));

    clickHandler = new GuideClickHandler();
    comments = new ArrayList<>();
    commentAdapter = new GoodCommentAdapter(getContext(), comments, clickHandler);
    recyclerView.setAdapter(commentAdapter);

    bindListeners();
    loadComments();
  }

  private void bindListeners() {
    statusLayout.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // A tap retries only while more pages may exist and no request is pending.
        if (hasMore && !loading) {
          loadComments();
        }
      }
    });
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is the idle state; with 20 items and position 19 as the last visible, 19 + 1
        // equals the count and the next page loads.
        if (newState == 0) {
          // 滑到最后一个Item时加载更多
          if (lastVisiblePosition + 1 == commentAdapter.getItemCount() && hasMore && !loading) {
            loadComments();
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition =
            ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
      }
    });
  }

  private void loadComments() {
    // The loading state covers only the first page; later pages load under the existing list.
    if (page == 1) {
      statusLayout.showLoading();
    }
    loading = true;
    commentPresenter.loadComments(spotId, page);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    clickHandler = null;
  }

  /**
   * 加载完成
   *
   * @param goodComment 评论列表
   * @param page        页码
   */
  public void onCommentsLoaded(GoodComment goodComment, int page) {
    // Page 1 clears earlier comments and shows either the list or the empty state.
    if (page == 1) {
      comments.clear();
      if (goodComment.commentList != null && goodComment.commentList.size() != 0) {
        statusLayout.showContent();
      } else {
        statusLayout.showEmpty();
      }
    }
    // A page with fewer than 20 comments is taken as the last; a full page of 20 allows one more
    // request, which may return nothing.
    if (goodComment.commentList == null || goodComment.commentList.size() < 20) {
      hasMore = false;
    }
    // The page counter advances even when the page was empty.
    this.page++;
    loading = false;
    if (goodComment.commentList != null) {
      comments.addAll(goodComment.commentList);
    }
    commentAdapter.notifyDataSetChanged();
  }

  /**
   * 加载失败
   */
  public void onLoadFailed() {
    // The failure state shows only when no comments are on screen; page is unchanged, so the next
    // attempt asks for the same page.
    if (comments == null || comments.size() == 0) {
      statusLayout.showFailure();
    }
    loading = false;
  }

  public class GuideClickHandler {

    public void openGuideProfile(GoodComment.CommentListEntity comment) {
      // Opens a profile only for a comment whose guide has a non-empty user id.
      if (comment != null && comment.guide != null && !TextUtils.isEmpty(comment.guide.userId)) {
        Intent intent = new Intent(getContext(), PCCMainActivity.class);
        intent.putExtra("__user_id", comment.guide.userId);
        startActivity(intent);
      }
    }

  }

}
