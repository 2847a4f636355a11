/*
 * Shows the ratings and comments for one item and lets the signed-in user post, change or delete
 * their own rating. Ratings reach updateView in one of two ways: as a JSON array handed in (child
 * mode, or refreshComments), or from a GET to the item's ratings endpoint (main mode). updateView
 * rebuilds the list, picks out the current user's post and swaps the "leave feedback" entry for
 * "change your review". Posting needs an open Facebook session; without one a connect dialog
 * drives a FragmentFacebook, and the session callback then loads the profile and picture. Every
 * request is queued under TAG, and each successful write ends in refreshAfterEdit, which reloads
 * this list and the page that depends on it.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.adapters.GridItemRatingsAdapter;
import com.pelrotor.eventyalibrary.array_builders.RatingsArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.objects.RatingObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in one of two modes, chosen by isChild: main mode fetches its own ratings, while child
 * mode only shows the array it is given and lets its parent reload it.
 */
public class FragmentUserComments extends SherlockFragment {

	private TextView commentsItemName;

	private ImageView userImage;

	private TextView commentsUserName;

	private RatingBar itemRating;

	private EditText commentTitle;

	private EditText commentText;

	/**
	 * Loaded in onCreateView and played on the rating bar when a post or update is tried with zero
	 * stars.
	 */
	private Animation shake;

	/**
	 * Replaced each time the connect dialog opens; the dialog's login button clicks this
	 * fragment's Facebook button for it.
	 */
	private FragmentFacebook fragmentFacebook;

	/**
	 * title, text and rating hold the dialog input copied at the moment Post is pressed.
	 */
	private String title;

	private String text;

	private float rating;

	private RatingsArrayBuilder itemsArrayBuilder;

	/**
	 * The current user's own rating as found by RatingsArrayBuilder, or null. It decides which
	 * entry updateView shows and whether the input dialog edits a rating or creates one.
	 */
	private RatingObject usersPost;

	private LinearLayout leaveFeedbackWrapper;

	private TextView changeYourReview;

	private EditText fakeEditText;

	private ListView leftFeedbackList;

	private ArrayList<RatingObject> itemsArray;

	private GridItemRatingsAdapter listAdapter = null;
	
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Set when the session opens and cleared when it closes; the input dialog fills in the user's
	 * name only while this is set.
	 */
	private GraphUser fbUser;

	private ImageView userFbImage;

	private User user;
	
	/**
	 * Tag for every Volley request this fragment queues, so onDestroy can cancel them all at once.
	 */
	private String TAG = FragmentUserComments.class.getName();
	private String itemId = null;
	/**
	 * -1 means no limit parameter; the child constructor leaves it at this default.
	 */
	private int limit = -1;
	private String limitParsed;
	/**
	 * Raw ratings array and the only source updateView builds from, whether it came from the
	 * server, a constructor or refreshComments.
	 */
	private JSONArray ratingsObject = null;
	/**
	 * The dialog shown last, which may be the connect dialog or the input dialog. onResume
	 * dismisses it, and the post error handler shows it again.
	 */
	private AlertDialog dialog = null;
	/**
	 * Boxed so that null marks a fragment re-created through the no-argument constructor; onCreate
	 * tests this before restoring from the arguments.
	 */
	private Boolean isChild;
	
	/**
	 * Main mode only: the page reloaded after an edit. It is not in the arguments and travels
	 * through the fragment manager in the saved state.
	 */
	private EventyaFragment backFragment;

	private String itemName;

	/**
	 * Layout ids are passed in so the host app chooses the screen, the input dialog and the row
	 * layouts.
	 */
	private int layoutInputNewComment;

	private int layoutCommentListItem;

	private int layoutComments;

	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the values back from
	 * the arguments.
	 */
	public FragmentUserComments() {
	}

	/**
	 * Constructor for main activity
	 * @param itemId
	 * @param itemName
	 * @param limit
	 */
	public FragmentUserComments (int layoutComments, int layoutInputNewComment, int layoutCommentListItem, String itemId, String itemName, int limit, EventyaFragment backFragment){
		this.layoutComments = layoutComments;
		this.layoutInputNewComment = layoutInputNewComment;
		this.layoutCommentListItem = layoutCommentListItem;
		this.itemId = itemId;
		this.itemName = itemName;
		this.limit = limit;
		this.isChild = false;
		this.backFragment = backFragment;
		// The arguments are built after every field is set, so the bundle holds isChild = false
		// and the given limit.
		setArguments(arguments());
	}
	
	/**
	 * Constructor for child fragments
	 * @param itemName
	 * @param layoutInputNewComment
	 * @param layoutCommentListItem
	 * @param layoutComments
	 * @param ratingsObject
	 */
	public FragmentUserComments (int layoutComments, int layoutInputNewComment, int layoutCommentListItem, String itemName, String itemId, JSONArray ratingsObject){
		this.layoutComments = layoutComments;
		this.layoutInputNewComment = layoutInputNewComment;
		this.layoutCommentListItem = layoutCommentListItem;
		this.itemName = itemName;
		this.itemId = itemId;
		this.ratingsObject = ratingsObject;
		this.isChild = true;
		// Here limit stays at -1 and backFragment stays null, so refreshAfterEdit goes through the
		// parent fragment instead.
		setArguments(arguments());
	}

	/**
	 * What the constructors were given, for the framework's re-created fragment. backFragment is
	 * kept in the saved state instead.
	 */
	private Bundle arguments() {
		Bundle arguments = new Bundle();
		arguments.putInt("layoutComments", layoutComments);
		arguments.putInt("layoutInputNewComment", layoutInputNewComment);
		arguments.putInt("layoutCommentListItem", layoutCommentListItem);
		arguments.putString("itemId", itemId);
		arguments.putString("itemName", itemName);
		arguments.putInt("limit", limit);
		arguments.putBoolean("isChild", isChild);
		// A Bundle has no slot for a JSONArray, so the array is stored as its text and parsed
		// again in onCreate; null stays null.
		arguments.putString("ratingsObject", ratingsObject == null ? null : ratingsObject.toString());
		return arguments;
	}
	
	/**
	 * Lets the owning fragment push a new array. updateView writes to the views, so this needs
	 * onCreateView to have run.
	 */
	public void refreshComments(JSONArray jsonArray) {
		this.ratingsObject = jsonArray;
		updateView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Re-created by the framework: the values come back from the arguments and the saved state.
	    if (isChild == null) {
	    	layoutComments = getArguments().getInt("layoutComments");
	    	layoutInputNewComment = getArguments().getInt("layoutInputNewComment");
	    	layoutCommentListItem = getArguments().getInt("layoutCommentListItem");
	    	itemId = getArguments().getString("itemId");
	    	itemName = getArguments().getString("itemName");
	    	limit = getArguments().getInt("limit");
	    	isChild = getArguments().getBoolean("isChild");
	    	try {
	    		// A JSONException is rethrown unchecked, which stops the fragment's creation.
	    		ratingsObject = getArguments().getString("ratingsObject") == null ? null : new JSONArray(getArguments().getString("ratingsObject"));
	    	} catch (JSONException e) {
	    		throw new RuntimeException(e);
	    	}
	    	// backFragment comes back only when onSaveInstanceState was able to store it.
	    	if (savedInstanceState != null && savedInstanceState.containsKey("backFragment")) {
	    		backFragment = (EventyaFragment) getFragmentManager().getFragment(savedInstanceState, "backFragment");
	    	}
	    }
	    // Built on every creation, after the fields are restored; each lifecycle method below
	    // forwards to it so the Facebook session follows the fragment.
	    uiHelper = new UiLifecycleHelper(getActivity(), callback);
	    uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params on its root are not applied
        // against the container.
        View pageView = inflater.inflate(layoutComments, null);
        
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_view);
        // Read here once and later given to RatingsArrayBuilder so it can pick this user's post
        // out of the list.
        user = AppController.getInstance().getCurrentUser();

		leaveFeedbackWrapper = (LinearLayout) pageView.findViewById(R.id.leave_feedback_wrapper);
        fakeEditText = (EditText) pageView.findViewById(R.id.fake_edittext);
        leftFeedbackList = (ListView) pageView.findViewById(R.id.left_feedback_list);
		userFbImage = (ImageView) pageView.findViewById(R.id.user_fb_image);
		changeYourReview = (TextView) pageView.findViewById(R.id.change_your_review);

		// Listeners are attached before getRatings runs in onActivityCreated, so the views exist
		// by the time updateView touches them.
		addCommentSetup();
		
        return pageView;
    }
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, because updateView, reached here directly in child mode, needs
		// the views found there.
		getRatings();
    	
    	super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// Closes a dialog left open across the pause, such as the connect dialog when the Facebook
		// login screen returns.
		if (dialog != null)
			dialog.dismiss();
		
		Session session = Session.getActiveSession();
		// Replays the current state so a login or logout that finished while paused updates the
		// picture; sessions that are neither opened nor closed are left to the callback.
		if (session != null && (session.isOpened() || session.isClosed()) ) 
		     onSessionStateChange(session, session.getState(), null);

		uiHelper.onResume();
	}

	/**
	 * Facebook stuff
	 */
	private Session.StatusCallback callback = 
			new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    
		// Pending ratings and write requests are dropped, so their listeners do not run against a
		// destroyed fragment.
		AppController.getInstance().getRequestQueue().cancelAll(TAG);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	    // backFragment is the page under this one on the back stack, so the manager still holds it.
	    if (backFragment != null) {
	    	getFragmentManager().putFragment(outState, "backFragment", backFragment);
	    }
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Opened fetches the profile; closed clears fbUser and restores the default picture; any
		// other state changes nothing.
		if (state.isOpened()) {
			makeMeRequest(session);
		} else if (state.isClosed()) {
			setFbUser(null);
			userFbImage.setImageResource(R.drawable.visitator_profile_icon);
		}
	}
	
	private void makeMeRequest(Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {

            	if (user != null && this != null) {
                setFbUser(user);
                
	                if (user.getId() != null) {
	    				// The picture URL comes from the app's current user, not from the
	    				// GraphUser; the profile id only decides whether to load it.
	    				ImageLoader.getInstance().displayImage(AppController.getInstance().getCurrentUser().getUserFacebookPicture(),
	    						userFbImage, ImagesHelper.roundedImageOptions);
	                }
            	}
            	
                if (response.getError() != null) {
                }
            }
		});
		request.executeAsync();
	}

	private void getRatings() {
		if (isChild) {
			if (ratingsObject != null)
				updateView();
		} else {
			// For example, limit 5 gives "&limit=5" after the order parameter, while -1 adds
			// nothing and leaves the count to the server.
			limitParsed = (limit!=-1) ? "&limit="+limit : "";
			// Asks for newest first, ordered by created_at descending, with the space encoded as
			// %20.
			getRatingsForItem(AppController.getInstance().getUrlBuilder().getUrlForBody("profiles/"+itemId+"/ratings.json?order=created_at%20DESC"+limitParsed));
		}
	}
	
	private void getRatingsForItem(String url) {
		// No request body for GET requests
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, 
				url, null, 
				new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// optJSONArray gives null when "ratings" is missing or not an array, and
				// updateView receives that null.
				ratingsObject = response.optJSONArray("ratings");
				updateView();
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; the list keeps whatever it showed before.
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		}){
			@Override  
			public Map<String, String> getHeaders() throws AuthFailureError { 
				Map<String, String>  params = new LinkedHashMap<String, String>();  
				// The header is read from the URL builder each time Volley asks for headers, not
				// once when the request is built.
				params.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
				return params;  
			} 

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
	}

	/**
	 * =========================== ratings and comments ===========================
	 */
	
	private void addCommentSetup() {
		fakeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the fake field takes the same path as a tap on the wrapper, including
				// the login check and the analytics hit.
				leaveFeedbackWrapper.performClick();
			}
		});
		
		leaveFeedbackWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prvo proverimo da li je user ulogovan
				Boolean isLoggedIn = Session.getActiveSession().isOpened();
				// Without an open session the connect dialog opens. With one, the input dialog
				// opens with usersPost, which updateView leaves null while this wrapper is
				// visible, so a new post is created.
				if (!isLoggedIn) {
					connectWithFacebookDialog(
							getResources().getString(R.string.favorites_share_fb_title),
							getResources().getString(R.string.favorites_share_fb_message));
				} else {
					showCommentInputDialog(usersPost);
				}
				// The analytics hit is sent in both branches and labelled with the item name; the
				// tracking id is a string resource named by the app's resources.
				Tracker GaTracker = GoogleAnalytics.getInstance(getActivity()).
						getTracker(getResources().getString(
								AppController.getInstance().getEventyaResources().getGaTrackingId()));
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(Fields.CONTENT_DESCRIPTION, "Place details");
				params.put(Fields.EVENT_CATEGORY, "Place details");
				params.put(Fields.EVENT_ACTION, "Post comment action");
				params.put(Fields.EVENT_LABEL, itemName);
				GaTracker.send(MapBuilder.createAppView().setAll(params).build());
			}
		});
		
		changeYourReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This link is visible only while usersPost is set, so the dialog opens in edit
				// mode; no session check is made here.
				showCommentInputDialog(usersPost);
				
				Tracker GaTracker = GoogleAnalytics.getInstance(getActivity()).
						getTracker(getResources().getString(
								AppController.getInstance().getEventyaResources().getGaTrackingId()));
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(Fields.CONTENT_DESCRIPTION, "Place details");
				params.put(Fields.EVENT_CATEGORY, "Place details");
				params.put(Fields.EVENT_ACTION, "Change comment acction");
				params.put(Fields.EVENT_LABEL, itemName);
				GaTracker.send(MapBuilder.createAppView().setAll(params).build());
			}
		});
	}
	
	private void connectWithFacebookDialog(String _title, String _message){
		
		fragmentFacebook = new FragmentFacebook();
		// The new fragment replaces whatever occupies fb_holder, so only one such helper is
		// attached at a time.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fb_holder, fragmentFacebook, fragmentFacebook.getClass().getName()).commit();
		
		// No-op listener: Cancel only relies on the dialog closing itself.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		};
		
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		LayoutInflater inflater= getActivity().getLayoutInflater();
		View dialog= inflater.inflate(R.layout.connect_with_facebook_dialog, null, false);

		builder.setView(dialog)
		.setTitle(_title)
		.setNegativeButton(getResources().getString(R.string.fb_login_cancel), dialogClickListener);
		
		TextView message = (TextView) dialog.findViewById(R.id.message);
		ImageButton fb_login = (ImageButton) dialog.findViewById(R.id.fb_login);
		
		message.setText(_message);
		
		fb_login.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The dialog field already points to this connect dialog, because it is assigned
				// below before the dialog can be shown or clicked.
				FragmentUserComments.this.dialog.dismiss();
				fragmentFacebook.fbButtonPerformClick();
			}
		});
		

		// Kept in the field so onResume can dismiss it after the Facebook login returns.
		this.dialog = builder.create();
		this.dialog.show();
	}
	
	/**
	 * Open a dialog input where user can add comment for a place
	 * @param usersPost
	 */
    protected void showCommentInputDialog(final RatingObject usersPost) {

    	LayoutInflater factory = LayoutInflater.from(getActivity());
        // Fresh views for each dialog; the widget fields are rebound to them, so postUserComment
        // and updateUserComment read the latest dialog.
        final View textEntryView = factory.inflate(layoutInputNewComment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        itemRating = (RatingBar) textEntryView.findViewById(R.id.item_rating);
        commentTitle = (EditText) textEntryView.findViewById(R.id.comment_title);
        commentText = (EditText) textEntryView.findViewById(R.id.comment_text);
        userImage = (ImageView) textEntryView.findViewById(R.id.user_image);
        commentsUserName = (TextView) textEntryView.findViewById(R.id.comments_user_name);
        commentsItemName = (TextView) textEntryView.findViewById(R.id.comments_item_name);
        
        // Prvo proverimo da li je user ulogovan
		Boolean isLoggedIn = Session.getActiveSession().isOpened();
		// The profile arrives after the session opens; until then the name stays empty.
		if (isLoggedIn && getFbUser() != null) {
		
			// The name comes from the Graph profile, while the picture below uses the app user's
			// stored picture URL.
			commentsUserName.setText(getFbUser().getName());
			
	        if (getFbUser().getId() != null) {
				ImageLoader.getInstance().displayImage(AppController.getInstance().getCurrentUser().getUserFacebookPicture(),
						userImage, ImagesHelper.roundedImageOptions);
	        }
		}
		commentsItemName.setText(itemName);
		
		// Edit mode adds a neutral Delete button and fills in the old rating, title and comment;
		// new mode has only Post and Cancel.
		if (usersPost != null) {
			builder.setTitle(getResources().getString(R.string.comments_user_input_comment_title))
			.setView(textEntryView)
			.setPositiveButton(getString(R.string.comments_post), null)
			.setNeutralButton(getString(R.string.comments_delete), null)
			.setNegativeButton(getString(R.string.comments_cancel), null); 

			itemRating.setRating(usersPost.getRating());
			commentTitle.setText(usersPost.getTitle());
			// A comment that is null, empty or equal to "null" in any letter case is not copied,
			// so the field stays blank.
			if (usersPost.getComment() != null && usersPost.getComment().compareToIgnoreCase("null") != 0 && !usersPost.getComment().isEmpty()) {
				commentText.setText(usersPost.getComment());
			}
		} else {
			builder.setTitle(getResources().getString(R.string.comments_user_input_comment_title))
			.setView(textEntryView)
			.setPositiveButton(getString(R.string.comments_post), null)
			.setNegativeButton(getString(R.string.comments_cancel), null); 
		}
        builder.create();
        // The field now points to the input dialog, which the post error handler shows again with
        // the typed text.
        dialog = builder.create();
        dialog.show();
        
        // Android resava bag sa auto dismiss dijaloga
        // tako sto postavlja onClickListener odvojeno
        // Ovako mozemo da spreci auto dismiss na BUTTON_POSITIVE
        Button postButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // A listener on the button itself replaces the builder's null one, so the dialog closes
        // only when post or update returns true, that is, when the rating is non-zero.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismissKeyboard();
            	Boolean wantToCloseDialog = false;
            	
        		if (usersPost == null)
        			wantToCloseDialog = postUserComment();
        		else
        			wantToCloseDialog = updateUserComment();
        		
                if(wantToCloseDialog)
                    dialog.dismiss();
            }
        });
        
        Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Delete closes the input dialog at once and asks for confirmation in a separate dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismissKeyboard();
            	
                deleteUserComment();
                dialog.dismiss();
            }
        });

    }

    /**
     * Validates and sends a new rating. Zero stars shakes the bar and returns false so the dialog
     * stays open. Otherwise the float rating is rounded, for example 3.5 to 4 and 2.4 to 2, and
     * true is returned before the server answers.
     */
    protected Boolean postUserComment() {
		rating = itemRating.getRating();
		title = commentTitle.getText().toString();
		text = commentText.getText().toString();
		
		if (rating == 0) {
			if (rating == 0)
				itemRating.startAnimation(shake);
			return false;
		} else {
			
			int _rating = Math.round(rating);
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("rating[rating]", _rating+"");
			postParams.put("rating[title]", title);
			postParams.put("rating[comment]", text);
			// The form carries "_method" alongside the rating fields; here it is "post".
			postParams.put("_method", "post");
		
			executePostUserComment(AppController.getInstance().getUrlBuilder().getUrlForBody("profiles/"+itemId+"/ratings.json"), postParams);
		
			return true;
        }
	}

    /**
     * Same check and rounding as postUserComment, but "_method" is "put" and the POST goes to
     * ratings/patch.json under the same item, with no rating id in the URL.
     */
    protected Boolean updateUserComment() {
		rating = itemRating.getRating();
		title = commentTitle.getText().toString();
		text = commentText.getText().toString();
		
		if (rating == 0) {
			if (rating == 0)
				itemRating.startAnimation(shake);
			return false;
		} else {
			
			int _rating = Math.round(rating);
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("rating[rating]", _rating+"");
			postParams.put("rating[title]", title);
			postParams.put("rating[comment]", text);
			postParams.put("_method", "put");
			
			executePostUserComment(AppController.getInstance().getUrlBuilder().getUrlForBody("profiles/"+itemId+"/ratings/patch.json"), postParams);
		
			return true;
		}			
	}
    
    /**
     * Child mode asks the parent fragment to reload through callUrl. Main mode fetches this list
     * again and then reloads the back page, if one is known.
     */
    private void refreshAfterEdit() {
    	if (isChild) {
    		// Child mode therefore needs this fragment to be nested inside an EventyaFragment, or
    		// the cast fails.
    		EventyaFragment parent = (EventyaFragment) getParentFragment();
    		parent.callUrl();
    	} else {
    		getRatings();
    		if (backFragment != null)
    			backFragment.callUrl();
    	}
    }

	private void deleteUserComment() {
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// Yes queues the DELETE and calls refreshAfterEdit at once; No only closes the
		        	// confirmation.
		        	executeDeleteUserComment(AppController.getInstance().getUrlBuilder().getUrlForBody("profiles/"+itemId+"/ratings/remove.json"));
		        	refreshAfterEdit();
		        	break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	//No button clicked
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.comments_delete_confirmation))
		    .setPositiveButton(getResources().getString(R.string.comments_delete_confirmation_yes), dialogClickListener)
		    .setNegativeButton(getResources().getString(R.string.comments_delete_confirmation_no), dialogClickListener)
		    .show();
		
	}
	
	/**
	 * Shows the app-wide loading dialog, which both listeners cancel. The form fields reach the
	 * POST body through getParams.
	 */
	private void executePostUserComment(String url, final HashMap<String, String> postParams) {

		AppController.getInstance().showLoadingDialog(getActivity());
		
		StringRequest jsonObjRequest = new StringRequest(com.android.volley.Request.Method.POST, 
				url, 
				new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				AppController.getInstance().cancelLoadingDialog();
				
				// getView is null once the view is gone; updateView would then write to views that
				// are no longer shown, so the refresh is skipped.
				if (getView() != null) {
					refreshAfterEdit();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.getInstance().cancelLoadingDialog();
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				// The input comes back with what the user typed, to post again or cancel.
				if (getView() != null) {
					dialog.show();
				}
			}
		}){
			@Override  
			public Map<String, String> getHeaders() throws AuthFailureError { 
				Map<String, String>  params = new LinkedHashMap<String, String>();  
				params.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
				return params;  
			} 

			@Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	     
	            // Posting parameters to post url
	            return postParams;
	        }			
		};
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
		
	}

	/**
	 * DELETE to ratings/remove.json for the item. Errors are only logged here, and no dialog is
	 * shown again.
	 */
	private void executeDeleteUserComment(String url) {

		AppController.getInstance().showLoadingDialog(getActivity());
		
		// No request body for DELETE requests
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.DELETE, 
				url, null, 
				new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AppController.getInstance().cancelLoadingDialog();
				
				if (getView() != null) {
					refreshAfterEdit();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.getInstance().cancelLoadingDialog();
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		}){
			@Override  
			public Map<String, String> getHeaders() throws AuthFailureError { 
				Map<String, String>  params = new LinkedHashMap<String, String>();  
				params.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
				return params;  
			} 

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);

	}

	private void updateView() {
		// The builder gets the stored array as it is, null included, along with the user captured
		// in onCreateView.
		itemsArrayBuilder = new RatingsArrayBuilder(ratingsObject, user);
		itemsArray = itemsArrayBuilder.getAllItems();
		usersPost = itemsArrayBuilder.getUsersPost();
		
		// Exactly one of the two entries is visible: "change your review" when the user already
		// rated, "leave feedback" otherwise.
		if (usersPost != null) {
			leaveFeedbackWrapper.setVisibility(View.GONE);
			changeYourReview.setVisibility(View.VISIBLE);
		} else {
			leaveFeedbackWrapper.setVisibility(View.VISIBLE);
			changeYourReview.setVisibility(View.GONE);
		}
		
		// A new adapter is set only when the builder produced a list and the fragment is still
		// attached; otherwise the old rows stay.
		if (itemsArray != null && getActivity() != null) {
			listAdapter = new GridItemRatingsAdapter(getActivity(),
					layoutCommentListItem, itemsArray);
			leftFeedbackList.setAdapter(listAdapter);
		}
		// Called even when the adapter was not replaced, so the list height follows its current
		// rows.
		Utils.setListViewHeightBasedOnChildren(leftFeedbackList);
	}
	
	 /**
     * Hide soft keyboard
     */
    private void dismissKeyboard() {
    	// Uses the attached activity, so it depends on the fragment still being attached.
    	Utils.hideSoftKeyboard(getActivity());
    }

	/**
	 * Read by showCommentInputDialog to fill in the name; null until the profile request
	 * completes.
	 */
	public GraphUser getFbUser() {
		return fbUser;
	}

	/**
	 * Called from the profile callback with the user, and with null when the session closes.
	 */
	public void setFbUser(GraphUser fbUser) {
		this.fbUser = fbUser;
	}
}
