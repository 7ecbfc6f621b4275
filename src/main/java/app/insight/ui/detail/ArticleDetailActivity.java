/*
 * Shows a swipeable set of articles in a ViewPager, times how long the reader stays on each page
 * and advances pages automatically, while an optional ArticleActionHandler makes gating decisions
 * and shows dialogs and FeedbackSender logs events. readIntent must run before setupViews, because
 * the adapter and the per-article progress array are sized from the articles it loads. A Timer
 * task ticks every 10 ms and raises the current article's pageProgress entry while readable is
 * true. When an entry reaches the threshold, the task asks the adapter to advance, moves to the
 * next article, or stops and hands control to the handler. Lifecycle callbacks, page-change
 * callbacks and dialog results all toggle readable and restart or stop that timer, while sharing
 * renders the current article's pages into an A4 PDF on a worker thread and hands the result to
 * screenshotHandler on the main thread.
 */
package app.insight.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.lp.insight.model.Article;
import app.lp.insight.ui.BaseInsightActivity;
import app.lp.insight.ui.view.CubeTransformer;
import app.lp.insight.ui.view.MyViewPager;

import lanbevo.getpregnant.getbaby.flo.R;
import app.article.action.ActionHandlerHolder;
import app.article.action.ArticleActionHandler;
import app.feedback.util.AdConfig;
import app.feedback.util.BitmapUtils;
import app.feedback.util.FeedbackSender;
import app.feedback.util.FileUtils;
import app.feedback.util.ScreenUtils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleDetailActivity extends BaseInsightActivity {
	private ArticleActionHandler unlockHelper;
	private ArrayList<Article> articles;
	private Article article;
	private MyViewPager viewPager;
	private View coverView;
	private ArticlePagerAdapter pagerAdapter;
	public String pageFrom = "";
	/**
	 * Static, so it is shared by every instance and outlives the activity; each opened article id
	 * is stored with value 0, and repeats just overwrite.
	 */
	public static HashMap<Integer, Integer> viewedArticles = new HashMap<Integer, Integer>();
	private int articleIndex;
	private int pageIndex;
	private Timer timer;
	/**
	 * One counter per article, indexed by pager position and compared against
	 * AdConfig.getReadSeconds; startTimer and each auto-advance reset it to 0.
	 */
	public float[] pageProgress;
	public boolean readable = false;
	private boolean pagerDragging = false;
	/**
	 * Set from outside through setTimerPaused; while true the timer keeps running but every tick
	 * returns without counting.
	 */
	private boolean timerPaused;
	public boolean halted = false;
	private boolean unlocked = false;
	/**
	 * Set when the permission dialog on exit reports success; saved in onSaveInstanceState so the
	 * next onResume, even after recreation, finishes the activity.
	 */
	private boolean adShowing = false;
	/**
	 * Set by a successful confirm dialog so that onResume decides whether to restart the timer.
	 */
	private boolean refreshPending = false;

	/**
	 * Static timing shared with start(): launchTime is taken when start() launches the activity,
	 * and onDestroy adds the elapsed whole seconds to totalReadTime.
	 */
	public static long launchTime;
	public static long totalReadTime;
	/**
	 * Counts articles left before their last page; at 2 or more, the next page change goes through
	 * the confirm dialog path.
	 */
	private int skipCount;
	private ProgressDialog progressDialog;
	/**
	 * Makes the auto-advance path post the handler's dismissDialog and dismissProgress once;
	 * dialog callbacks set it back to true.
	 */
	private boolean dialogReady = true;
	/**
	 * Static guard that makes start() ignore repeated launches until onDestroy clears it.
	 */
	public static boolean launching = false;

	/**
	 * Runs on the main thread and receives results from the exportPdf worker. Message 1 with a
	 * String path dismisses the progress dialog and starts a share intent for that file; any other
	 * payload, or a share that throws, falls through to message 2. Message 2 shows the share error
	 * toast and sets readable back to true, which is the only place the share flow re-enables
	 * counting; the success path leaves readable false until onResume.
	 */
	@SuppressLint("HandlerLeak")
	private Handler screenshotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (msg.obj instanceof String) {
					FeedbackSender.reportStatus(
							ArticleDetailActivity.this,
							screenName,
							"screenShot-finish-" + article.getId());
					try {
						Intent share = new Intent(
								android.content.Intent.ACTION_SEND_MULTIPLE);
						share.setType("application/octet-stream");
						ArrayList<Uri> uris = FileUtils.toFileUris(ArticleDetailActivity.this, (String) msg.obj);
						share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						// On API 24 and later this grants the receiving app read access to the
						// URIs carried in the intent.
						if (Build.VERSION.SDK_INT >= 24) {
						    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						startActivity(share);
					} catch (Exception e) {
						e.printStackTrace();
						sendEmptyMessage(2);
					}
				} else {
					FeedbackSender.sendFeedback(
							ArticleDetailActivity.this,
							article.getId() + " parameter error");
					FeedbackSender.reportStatus(
							ArticleDetailActivity.this,
							screenName,
							"screenShot-error4-" + article.getId());
					sendEmptyMessage(2);
				}
				break;
			case 2:
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.insight_share_error),
						Toast.LENGTH_SHORT).show();
				readable = true;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
		setContentView(R.layout.insight_activity_article_detail);
		applyStatusBarPadding();
		setupViews();
		// adShowing is restored only on recreation; onSaveInstanceState always writes this key.
		if (savedInstanceState != null) {
			adShowing = (boolean) savedInstanceState.get("ad_showing");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		launching = false;
		// Integer division keeps whole seconds, e.g. 12,900 ms since launch adds 12.
		totalReadTime += (System.currentTimeMillis() - launchTime) / 1000;
		stopTimer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key logs a quit with action 1 before normal handling.
			reportQuit(1);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops counting while the activity is not in the foreground; onResume or
		// refreshUnlockState turns it back on.
		readable = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back after a successful permission dialog on exit: the handler's dialog is
		// dismissed and the activity closes instead of resuming reading.
		if (adShowing) {
			adShowing = false;
			if (unlockHelper != null) {
				unlockHelper.dismissDialog(ArticleDetailActivity.this);
			}
			finish();
			return;
		}
		// After a successful confirm dialog the timer was left stopped. It restarts only when the
		// handler now accepts the article, the article's status is not 1, or its holder is on page
		// 0; articleIndex already points at the newly selected article here.
		if (refreshPending) {
			refreshPending = false;
			boolean isUnlockedNow = unlockHelper != null
					&& unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
			ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter.getPageHolders().get(articleIndex);
			if (isUnlockedNow || article.getStatus() != 1
					|| (pageHolder != null && pageHolder.pageCount == 0)) {
				startTimer();
			}
		}
		if (halted) return;
		// Articles with status 0, or ones the handler accepted at launch, resume counting
		// directly; the rest are rechecked in refreshUnlockState.
		if (!unlocked && article.getStatus() != 0) {
			refreshUnlockState();
		} else {
			readable = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("ad_showing", adShowing);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on the Timer's own thread every 10 ms, so pageProgress grows by 1 per tick; if
	 * getReadSeconds returned 300, a page would advance after about 3 seconds. A counter already
	 * at or above the threshold stops the timer.
	 */
	class PageTimerTask extends TimerTask {
		@Override
		public void run() {
			if (!readable || timerPaused) {
				return;
			}
			if (pageProgress[viewPager.getCurrentItem()] < AdConfig
					.getInstance().getReadSeconds(
							ArticleDetailActivity.this)) {
				pageProgress[viewPager.getCurrentItem()] += 1;
				// The decision below runs on the tick where the counter reaches the threshold.
				if (pageProgress[viewPager.getCurrentItem()] == AdConfig
						.getInstance().getReadSeconds(
								ArticleDetailActivity.this)) {
					boolean isUnlocked = unlockHelper != null
							&& unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
					// Status 1 articles that the handler does not accept stop counting here and go
					// to the handler through showUnlockDialog.
					if (!isUnlocked && article.getStatus() == 1) {
						stopTimer();
						showUnlockDialog();
					} else {
						pageProgress[viewPager.getCurrentItem()] = 0;
						// updateProgress(true) asks the adapter to move on within the article; on
						// false, the pager either stays on the last article with a full counter or
						// scrolls to the next article.
						boolean ret = pagerAdapter.updateProgress(true);
						if (!ret) {
							stopTimer();
							// On the last article the counter is pinned at the threshold, so later
							// ticks end at the outer check, and the adapter gets one plain
							// progress update.
							if (viewPager.getCurrentItem() == articles.size() - 1) {
								pageProgress[viewPager.getCurrentItem()] = AdConfig
										.getInstance().getReadSeconds(
												ArticleDetailActivity.this);
								pagerAdapter.updateProgress(false);
							} else {
								// The ViewPager must be changed on the main thread, not on the
								// Timer thread that runs this task.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										viewPager
												.setCurrentItem(viewPager
														.getCurrentItem() + 1,
														true);
									}
								});
							}
						} else if (dialogReady) {
							// After a successful advance the handler's dialog and progress are
							// dismissed once; dialogReady stays false until a dialog callback
							// resets it.
							if (unlockHelper != null) {
								dialogReady = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										unlockHelper.dismissDialog(ArticleDetailActivity.this);
										unlockHelper.dismissProgress(ArticleDetailActivity.this);
									}
								});
							}
						}
					}
				} else {
					// Below the threshold the adapter only refreshes its progress display and does
					// not advance.
					pagerAdapter.updateProgress(false);
				}
			} else {
				stopTimer();
			}
		}
	}

	/**
	 * Depends on readIntent having filled articles, articleIndex and pageIndex.
	 */
	public void setupViews() {
		setTitle("");
		viewPager = findViewById(R.id.vp_article);
		coverView = findViewById(R.id.v_cover);
		// The empty click listener makes the cover swallow touches; it is visible only while the
		// pager is not idle.
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		coverView.setVisibility(View.GONE);
		pageProgress = new float[articles.size()];
		for (int i = 0; i < articles.size(); i++) {
			pageProgress[i] = 0;
		}
		pagerAdapter = new ArticlePagerAdapter(this, articles, pageIndex, viewPager, pageFrom);
		viewPager.setAdapter(pagerAdapter);
		// Keeps three pages on each side alive, which keeps the adapter's page holders for nearby
		// articles available to the lookups below.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageTransformer(true, new CubeTransformer());
		viewPager.setCurrentItem(articleIndex);
		if (unlockHelper != null) {
			unlockHelper.onArticleOpened(
					ArticleDetailActivity.this, articles.get(articleIndex), pageFrom);
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag that settles to idle opens the intro only when there is more than one
				// article and AdConfig still marks it pending; the flag is cleared first so it
				// cannot open twice.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					pagerDragging = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (pagerDragging && articles.size() > 1
							&& AdConfig.getInstance().isIntroPending(
									ArticleDetailActivity.this)) {
						AdConfig.getInstance().setIntroPending(
								ArticleDetailActivity.this, false);
						DetailIntroActivity.start(ArticleDetailActivity.this,
								articles, 1);
					}
					pagerDragging = false;
				}
				// Counting is allowed only while the pager is idle (state 0).
				readable = state == 0;
				coverView.setVisibility(readable ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (unlockHelper != null) {
					unlockHelper.onArticleOpened(
							ArticleDetailActivity.this, articles.get(position), pageFrom);
				}
				reportQuit(1);
				// This holder is looked up with the old articleIndex, so the test is about the
				// article being left. The confirm dialog path runs when that article's pageCount
				// reached its page total or skipCount is at least 2; otherwise the else branch
				// restarts the timer directly.
				ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter
						.getPageHolders().get(articleIndex);
				if (unlockHelper != null && pageHolder != null
						&& (article.getPages().size() == pageHolder.pageCount || skipCount >= 2)) {
					articleIndex = position;
					article = articles.get(articleIndex);
					viewedArticles.put(article.getId(), 0);
					final ArticlePagerAdapter.PageHolder selectedHolder = pagerAdapter.getPageHolders().get(
							articleIndex);
					if (selectedHolder != null) {
						if (selectedHolder.pageCount == 0) {
							// situation is 1 when status is not 1, 2 when status is 1 and the
							// holder's handler accepts the article, else 3. Entry to the first
							// page also logs the title page, tagged 2 when reached by dragging and
							// 1 otherwise.
							int situation = 3;
							if (article.getStatus() == 1) {
								if (ActionHandlerHolder.getInstance().getHandler()
										.canHandle(ArticleDetailActivity.this, article, pageFrom)) {
									situation = 2;
								}
							} else {
								situation = 1;
							}
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_unlocksituation",
									article.getId() + "_" + pageFrom + "_"
											+ situation);
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_titlepage",
									article.getId() + "_" + pageFrom);
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_titlepage_enter",
									article.getId() + "_" + pageFrom + "_"
											+ (pagerDragging ? 2 : 1));
						} else if (selectedHolder.pageCount == article
								.getPages().size()) {
							// A pageCount equal to the page total is treated as the finish page.
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_finishpage_enter", article.getId()
											+ "_" + pageFrom);
						} else {
							// Other pages report the current page's height plus one.
							FeedbackSender
									.reportStatus(
											ArticleDetailActivity.this,
											"insight_contentshow_enter",
											article.getId()
													+ "_"
													+ (article
															.getPages()
															.get(selectedHolder.pageCount)
															.getHeight() + 1)
													+ "_" + pageFrom);
						}
						unlockHelper.onArticleAction(
								ArticleDetailActivity.this, article,
								selectedHolder.pageCount, pageFrom);
						// themeMode is 1 on the finish page or when the page label is a dark
						// color, else 0; the finish check comes first, so get(pageCount) is not
						// reached with an index equal to the page total.
						themeMode = (selectedHolder.pageCount == article
								.getPages().size())
								|| BitmapUtils.isDarkColor(article.getPages()
										.get(selectedHolder.pageCount).getLabel()) ? 1 : 0;
						applyStatusBarStyle();
					}
					stopTimer();
					// The timer stays stopped until the dialog answers. Success leaves the restart
					// to onResume through refreshPending and clears skipCount; failure restarts
					// now unless a status 1 article the handler rejects is past its first page.
					unlockHelper.showConfirmDialog(
							ArticleDetailActivity.this, new ArticleActionHandler.ResultCallback() {
						@Override
						public void onResult(boolean success) {
							dialogReady = true;
							if (success) {
								refreshPending = true; // refresh article on onResume
								skipCount = 0;
							} else {
								boolean isUnlocked = unlockHelper != null
										&& unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
								if (!isUnlocked && article.getStatus() == 1) {
									if (selectedHolder == null || selectedHolder.pageCount != 0) {
										return;
									}
								}
								startTimer();
							}
						}
					});
				} else {
					// Leaving an article that has a holder but did not reach its page total counts
					// as a skip; after two such exits skipCount is 2, so the next page change
					// takes the confirm dialog path.
					if (pageHolder != null && article.getPages().size() != pageHolder.pageCount) {
						skipCount++;
					}
					articleIndex = position;
					article = articles.get(articleIndex);
					viewedArticles.put(article.getId(), 0);
					pageHolder = pagerAdapter.getPageHolders().get(
							articleIndex);
					if (pageHolder != null) {
						if (pageHolder.pageCount == 0) {
							int situation = 3;
							if (article.getStatus() == 1) {
								// Unlike the first branch, this one checks that the holder's
								// handler exists before calling it.
								if (ActionHandlerHolder.getInstance().getHandler() != null
										&& ActionHandlerHolder.getInstance().getHandler()
										.canHandle(ArticleDetailActivity.this, article, pageFrom)) {
									situation = 2;
								}
							} else {
								situation = 1;
							}
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_unlocksituation",
									article.getId() + "_" + pageFrom + "_"
											+ situation);
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_titlepage",
									article.getId() + "_" + pageFrom);
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_titlepage_enter",
									article.getId() + "_" + pageFrom + "_"
											+ (pagerDragging ? 2 : 1));
						} else if (pageHolder.pageCount == article
								.getPages().size()) {
							FeedbackSender.reportStatus(
									ArticleDetailActivity.this,
									"insight_finishpage_enter", article.getId()
											+ "_" + pageFrom);
						} else {
							FeedbackSender
									.reportStatus(
											ArticleDetailActivity.this,
											"insight_contentshow_enter",
											article.getId()
													+ "_"
													+ (article
															.getPages()
															.get(pageHolder.pageCount)
															.getHeight() + 1)
													+ "_" + pageFrom);
						}
						if (unlockHelper != null) {
							unlockHelper.onArticleAction(
									ArticleDetailActivity.this, article,
									pageHolder.pageCount, pageFrom);
						}
						themeMode = (pageHolder.pageCount == article
								.getPages().size())
								|| BitmapUtils.isDarkColor(article.getPages()
										.get(pageHolder.pageCount).getLabel()) ? 1 : 0;
						applyStatusBarStyle();
					}
					stopTimer();
					boolean isUnlocked = unlockHelper != null
							&& unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
					// The timer restarts for accepted articles, for articles whose status is not
					// 1, or when the new article is on its first page.
					if (isUnlocked || article.getStatus() != 1
							|| (pageHolder != null && pageHolder.pageCount == 0)) {
						startTimer();
					}
				}
			}
		});
		// After 500 ms, sets the status bar style from the starting page's label and starts
		// counting.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				themeMode = BitmapUtils.isDarkColor(articles.get(articleIndex)
						.getPages().get(pageIndex).getLabel()) ? 1 : 0;
				applyStatusBarStyle();
				startTimer();
			}
		}, 500);
	}

	public void nextPage() {
		// Does nothing on the last article; previousPage does the same on the first.
		if (viewPager.getCurrentItem() != articles.size() - 1) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	}

	public void previousPage() {
		if (viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		}
	}
	
	public void shareArticle() {
		// Sharing is allowed for accepted articles or any status other than 1. It stops counting,
		// logs the current page as height plus one or "finish", then exports the PDF; otherwise
		// the handler is asked to act.
		boolean isUnlocked = unlockHelper != null && unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
		if (isUnlocked || article.getStatus() != 1) {
			readable = false;
			ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter
					.getPageHolders().get(articleIndex);
			if (pageHolder != null) {
				FeedbackSender
						.reportStatus(
								ArticleDetailActivity.this,
								"insight_share_click",
								article.getId()
										+ "_"
										+ (pageHolder.pageCount < article
												.getPages().size() ? (article
												.getPages()
												.get(pageHolder.pageCount)
												.getHeight() + 1)
												: "finish"));
			}
			exportPdf();
		} else if (unlockHelper != null) {
			showUnlockDialog();
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so a new one is made after the old one is
	 * cancelled; the current article's counter restarts at 0 and the task fires at once, then
	 * every 10 ms.
	 */
	public void startTimer() {
		stopTimer();
		timer = new Timer();
		pageProgress[viewPager.getCurrentItem()] = 0;
		PageTimerTask task = new PageTimerTask();
		timer.schedule(task, 0, 10);
	}

	public void stopTimer() {
		// timer is not cleared after cancel, so a repeated call cancels the same Timer again,
		// which changes nothing.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void setScreenName() {
		screenName = "ArticleDetailActivity";
	}

	public void showUnlockDialog() {
		// Does nothing when no handler is set; otherwise the current article goes to its
		// onArticleClosed.
		if (ActionHandlerHolder.getInstance().getHandler() != null) {
			ActionHandlerHolder.getInstance().getHandler()
					.onArticleClosed(ArticleDetailActivity.this, article, pageFrom);
		}
	}

	/**
	 * Puts the cover in as page 0 of every article whose cover is non-null and visible, changing
	 * the deserialized page lists in place, so pageCount 0 then means the cover. unlocked records
	 * whether the handler accepted the starting article at launch.
	 */
	public void readIntent() {
		Intent intent = getIntent();
		articles = (ArrayList<Article>) intent.getSerializableExtra("articles");
		for (int i = 0; i < articles.size(); i++) {
			Article article = articles.get(i);
			if (article.getCover() != null && article.isVisible()) {
				article.getPages().add(0, article.getCover());
			}
		}
		articleIndex = intent.getIntExtra("article_index", 0);
		article = articles.get(articleIndex);
		viewedArticles.put(article.getId(), 0);
		pageIndex = intent.getIntExtra("page_index", 0);
		pageFrom = intent.getStringExtra("page_from");
		// A missing extra becomes an empty string, so reports and handler calls never receive null
		// here.
		if (pageFrom == null) {
			pageFrom = "";
		}
		unlockHelper = ActionHandlerHolder.getInstance().getHandler();
		if (unlockHelper != null) {
			unlocked = unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
		}
		readable = true;
	}

	public void reportQuit(int action) {
		// Logs the id, then the current page's height plus one (or "finish" once pageCount reaches
		// the page total), then the action; e.g. id 7 on a page of height 2 with action 1 gives
		// 7_3_1. On the first page it also logs a title page quit ending in _1 when accepted or
		// status is not 1, else _2.
		ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter.getPageHolders().get(
				articleIndex);
		if (pageHolder != null) {
			FeedbackSender
					.reportStatus(
							ArticleDetailActivity.this,
							"insight_quit_click",
							article.getId()
									+ "_"
									+ (pageHolder.pageCount < article
											.getPages().size() ? (article
											.getPages()
											.get(pageHolder.pageCount)
											.getHeight() + 1) : "finish")
									+ "_" + action);
			
			if (pageHolder.pageCount == 0) {
				boolean isUnlocked = unlockHelper != null && unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
				FeedbackSender.reportStatus(ArticleDetailActivity.this,
						"insight_titlepage_quit", article.getId() + "_"
								+ pageFrom + (isUnlocked ||
												article.getStatus() != 1 ? "_1" : "_2"));
			}
		}
	}

	public static void start(Activity activity, ArrayList<Article> articles,
			int index, int pageIndex, String pageFrom) {
		// While launching is true a second call launches nothing; the article list travels as a
		// Serializable extra.
		if (!launching) {
			launching = true;
			launchTime = System.currentTimeMillis();
			Intent intent = new Intent(activity, ArticleDetailActivity.class);
			intent.putExtra("articles", articles);
			intent.putExtra("article_index", index);
			intent.putExtra("page_index", pageIndex);
			intent.putExtra("page_from", pageFrom);
			activity.startActivity(intent);
		}
	}

	@Override
	public void finishWithTransition(final int animationId) {
		// Stops counting and, with a handler, reports the current pageCount and shows the
		// permission dialog. Success sets adShowing so onResume finishes; failure finishes at
		// once. An animationId of 0 falls back to insight_right_out.
		readable = false;
		if (unlockHelper != null) {
			ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter.getPageHolders().get(
					articleIndex);
			if (pageHolder != null) {
				unlockHelper.onArticleEvent(
						ArticleDetailActivity.this, article,
						pageHolder.pageCount, pageFrom);
			}
			unlockHelper.showPermissionDialog(ArticleDetailActivity.this, new ArticleActionHandler.ResultCallback() {
				@Override
				public void onResult(boolean success) {
					dialogReady = true;
					if (success) {
						adShowing = true;
					} else {
						if (unlockHelper != null) {
							unlockHelper.dismissDialog(ArticleDetailActivity.this);
						}
						finish();
						overridePendingTransition(0,
								animationId == 0 ? R.anim.insight_right_out : animationId);
					}
				}
			});
		} else {
			finish();
			overridePendingTransition(0, animationId == 0 ? R.anim.insight_right_out
					: animationId);
		}
	}

	public void setTimerPaused(boolean timerPaused) {
		this.timerPaused = timerPaused;
	}

	private void exportPdf() {
		// The progress dialog is shown on the main thread while the work runs on a new thread.
		// Results reach screenshotHandler as message 1 with the path, or as message 2 on an empty
		// result or on any Exception or Error.
		FeedbackSender.reportStatus(this, screenName,
				"screenShot-start-" + article.getId());
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.insight_loading));
		progressDialog.show();
		new Thread() {
			public void run() {
				Image image;
				Document document = null;
				File pdfFile = null;
				FileOutputStream fos = null;
				PdfWriter writer = null;
				try {
					ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
					int screenWidth = ScreenUtils
							.getScreenWidth(ArticleDetailActivity.this);
					int screenHeight = ScreenUtils
							.getScreenHeight(ArticleDetailActivity.this);
					float density = ArticleDetailActivity.this
							.getResources().getDisplayMetrics().density;
					float ratio = getResources().getInteger(
							R.integer.insight_integer_1) / 360f;
					int statusBarHeight = android.os.Build.VERSION.SDK_INT >= 21 ? ScreenUtils
							.getStatusBarHeight(ArticleDetailActivity.this)
							: 0;
					// Screen height in dp divided by 750 when below 750, else 1; e.g. 640 dp gives
					// about 0.853.
					float heightScale = ScreenUtils.pxToDp(
							ArticleDetailActivity.this,
							ScreenUtils.getScreenHeight(ArticleDetailActivity.this));
					if (heightScale < 750) {
						heightScale = heightScale / 750f;
					} else {
						heightScale = 1;
					}
					final int size = article.getPages().size();
					boolean tagHighDpi = false;
					try {
						// Each page is laid out at screen size and drawn at twice that size, so a
						// 1080x1920 screen gives 2160x3840 bitmaps.
						for (int i = 0; i < size; i++) {
							final View view = ArticlePagerAdapter
									.createPageView(ArticleDetailActivity.this,
											article, i, density,
											ratio, heightScale,
											statusBarHeight, null, null, true, pageFrom);
							view.layout(0, 0, screenWidth, screenHeight);
							view.measure(
									View.MeasureSpec.makeMeasureSpec(screenWidth,
											View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(screenHeight,
											View.MeasureSpec.EXACTLY));
							view.layout(0, 0, view.getMeasuredWidth(),
									view.getMeasuredHeight());
							Bitmap bitmap = Bitmap.createBitmap(
									view.getWidth() * 2, view.getHeight() * 2,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							canvas.setBitmap(bitmap);
							final float scale = 2;
							canvas.scale(scale, scale);
							view.draw(canvas);
							bitmaps.add(bitmap);
						}
					} catch (Exception | Error e) {
						// Full-size rendering failed, redo every page at half size
						tagHighDpi = true;
						// Any Exception or Error from the loop, such as OutOfMemoryError, lands
						// here; tagHighDpi later selects PNG quality 50 and compression level 4
						// instead of 100 and 9.
						bitmaps.clear();
						for (int i = 0; i < size; i++) {
							final View view = ArticlePagerAdapter
									.createPageView(ArticleDetailActivity.this,
											article, i, density,
											ratio, heightScale,
											statusBarHeight, null, null, true, pageFrom);
							view.layout(0, 0, screenWidth, screenHeight);
							view.measure(
									View.MeasureSpec.makeMeasureSpec(screenWidth,
											View.MeasureSpec.EXACTLY),
									View.MeasureSpec.makeMeasureSpec(screenHeight,
											View.MeasureSpec.EXACTLY));
							view.layout(0, 0, view.getMeasuredWidth(),
									view.getMeasuredHeight());
							Bitmap bitmap = Bitmap.createBitmap(
									view.getWidth() / 2, view.getHeight() / 2,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							canvas.setBitmap(bitmap);
							final float scale = 0.5f;
							canvas.scale(scale, scale);
							view.draw(canvas);
							bitmaps.add(bitmap);
						}
					}
					int bitmapSize = bitmaps.size();
					if (bitmapSize != 0) {
						// A4 with zero margins, so absolutely placed images use the full 595x842
						// point page.
						document = new Document(PageSize.A4, 0, 0, 0, 0);
						ByteArrayOutputStream bs = null;
						String path2 = FileUtils
								.getPdfDirectory(ArticleDetailActivity.this);
						// The file is named after the article, and an existing file with that name
						// is replaced.
						pdfFile = new File(path2, article.getName() + ".pdf");
						if (pdfFile.exists()) {
							pdfFile.delete();
						}
						fos = new FileOutputStream(pdfFile);
						writer = PdfWriter.getInstance(document, fos);
						document.open();
						for (int i = 0; i < bitmapSize; i++) {
							Bitmap bitmap = bitmaps.get(i);
							document.newPage();
							document.setPageCount(i + 1);
							// Each PDF page first gets a 1x1, three-component, 8-bit image
							// stretched over the whole A4 area as its background, and the page
							// bitmap goes on top.
							image = Image.getInstance(1, 1, 3, 8, new byte[] { (byte) 0xFF,
									(byte) 0xFF, (byte) 0xFF });
							final float a4Width = 595;
							final float a4Height = 842;
							image.scaleAbsolute(a4Width, a4Height);
							document.add(image);
							final float bitmapWidth = bitmap.getWidth();
							final float bitmapHeight = bitmap.getHeight();
							// Bitmaps smaller than A4 in both dimensions go in unscaled, centred
							// horizontally at the bottom edge, which is y 0 in PDF coordinates.
							if (bitmapWidth < a4Width
									&& bitmapHeight < a4Height) {
								bs = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG,
										tagHighDpi ? 50 : 100, bs);
								image = Image.getInstance(bs.toByteArray());
								image.setCompressionLevel(tagHighDpi ? 4 : 9);
								image.setAbsolutePosition((a4Width - bitmapWidth) / 2, 0);
								document.add(image);
								try {
									bs.close();
								} catch (Exception e) {
								}
							} else {
								float width, height;
								// Larger bitmaps are fitted by their larger ratio; 2160x3840 gives
								// 3.63 against 4.56, so the height becomes 842 and the width
								// 2160/4.56 ≈ 474, placed at x ≈ 61.
								if (bitmapWidth / a4Width >= bitmapHeight
										/ a4Height) {
									width = a4Width;
									height = bitmapHeight
											/ (bitmapWidth / a4Width);
								} else {
									height = a4Height;
									width = bitmapWidth
											/ (bitmapHeight / a4Height);
								}
								bs = new ByteArrayOutputStream();
								Bitmap bm = BitmapUtils.scaleBitmap(
										ArticleDetailActivity.this, bitmap,
										(int) width, (int) height);
								// If scaleBitmap returns null, the page keeps only its background.
								if (bm != null) {
									bm.compress(Bitmap.CompressFormat.PNG,
											tagHighDpi ? 50 : 100, bs);
									image = Image.getInstance(bs.toByteArray());
									image.setCompressionLevel(tagHighDpi ? 4 : 9);
									image.setAbsolutePosition((a4Width - width) / 2, 0);
									document.add(image);
								}
								try {
									bs.close();
								} catch (Exception e) {
								}
							}
						}
						// Closed and nulled on success so the cleanup after the try does not close
						// them a second time.
						document.close();
						document = null;
						writer = null;
						fos.close();
						fos = null;
						Message.obtain(
								screenshotHandler,
								1,
								pdfFile.getAbsolutePath()).sendToTarget();
					} else {
						FeedbackSender
								.sendFeedback(ArticleDetailActivity.this,
										article.getId() + " bitmapSize == 0");
						FeedbackSender.reportStatus(ArticleDetailActivity.this, screenName,
								"screenShot-error1-" + article.getId());
						screenshotHandler.sendEmptyMessage(2);
					}
				} catch (Exception | Error ex) {
					ex.printStackTrace();
					// A partly written file is deleted on failure.
					if (pdfFile != null) {
						try {
							if (pdfFile.exists()) {
								pdfFile.delete();
							}
						} catch (Exception e) {
						}
					}
					FeedbackSender.sendFeedback(ArticleDetailActivity.this, article.getId() + " "
							+ ex.getMessage());
					FeedbackSender.reportStatus(ArticleDetailActivity.this, screenName,
							"screenShot-error2-" + article.getId());
					screenshotHandler.sendEmptyMessage(2);
				}
				// Cleanup runs on both paths and closes whatever the failure path left open.
				if (document != null) {
					document.close();
				}
				if (writer != null) {
					writer.close();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void refreshUnlockState() {
		// Acts only for status 1 articles when the handler's answer differs from the stored one:
		// it stores the new answer, hides every cached page view and restarts counting. Otherwise
		// counting resumes only if the current counter is still below the threshold, so a counter
		// left at the threshold keeps readable false.
		boolean isUnlockedNow = unlockHelper != null
				&& unlockHelper.canHandle(ArticleDetailActivity.this, article, pageFrom);
		if (unlocked != isUnlockedNow && article.getStatus() == 1) {
			unlocked = isUnlockedNow;
			for (int index : pagerAdapter.getPageHolders().keySet()) {
				ArticlePagerAdapter.PageHolder pageHolder = pagerAdapter.getPageHolders().get(index);
				if (pageHolder != null) {
					pageHolder.pageView.setVisibility(View.GONE);
				}
			}
			readable = true;
			startTimer();
		} else if (pageProgress[viewPager.getCurrentItem()] < AdConfig
				.getInstance().getReadSeconds(
						ArticleDetailActivity.this)) {
			readable = true;
		}
	}
}
