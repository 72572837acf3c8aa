/*
 * Runs the app's main screen, which either shows a drawer-and-grid newsstand of remote and local
 * issues or, in single-issue mode, goes straight to installing and opening one bundled issue.
 * onCreate picks the mode from AppUtilities flags and the storage permission. The issue list lives
 * in the static lists all_issues and issues_indexes: obtainAllIssues rebuilds them, and
 * updateGridData pushes them into the grid adapter. Every user action starts a child activity with
 * a RETURNED_FROM_* request code, and onActivityResult routes each result to a dealWithReturnFrom*
 * handler that starts the next step. In viewer mode a timer checks a preview folder every second
 * and a Handler installs and opens any dropped preview, with CURRENT_DIALOG acting as the on/off
 * switch.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.GridListAdapter;
import com.quavomex.lacateespaiculturalfigueres.billingutils.Billing;
import com.quavomex.lacateespaiculturalfigueres.billingutils.BillingListener;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.classes.Language;
import com.quavomex.lacateespaiculturalfigueres.classes.LocalIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.Magazine;
import com.quavomex.lacateespaiculturalfigueres.classes.PreviewIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.SingleIssue;
import com.quavomex.lacateespaiculturalfigueres.customviews.FeedView;
import com.quavomex.lacateespaiculturalfigueres.expansionfilesutils.ExpansionFilesUtils;
import com.quavomex.lacateespaiculturalfigueres.socialnetworks.AllSocialNetworks;
import com.quavomex.lacateespaiculturalfigueres.socialnetworks.SocialNetwork;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.Appearence;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.DisplayMetricsWithoutNavBar;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.LoadNewsstandData;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.Statistics;
import com.quavomex.lacateespaiculturalfigueres.utils.UnzipFile;
import com.quavomex.lacateespaiculturalfigueres.utils.UnzipIssue;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;
import com.quavomex.lacateespaiculturalfigueres.views.HeaderGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the drawer's item listener, as the billing callback that receives purchase outcomes, and
 * as the pull-to-refresh listener for the issue grid.
 */
public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BillingListener, SwipeRefreshLayout.OnRefreshListener
{


	/**
	 * Starts false and becomes true only when the write permission is found granted, either in
	 * requestPermissionToWrite or in onRequestPermissionsResult. Until then obtainAllIssues and
	 * obtainSingleIssue skip every folder on external storage, so only remote issues are listed.
	 */
	private boolean permissionToReadAndWriteExternally;


	/**
	 * Request codes passed to startActivityForResult and matched one to one in onActivityResult,
	 * so each value must stay distinct. RETURNED_FROM_INSTALL is also the code used after a plain
	 * download is unzipped, which is how downloads end up in dealWithReturnFromInstall.
	 */
	public static final int RETURNED_FROM_DOWNLOAD = 1;
	public static final int RETURNED_FROM_INSTALL = 2;
	public static final int RETURNED_FROM_INSTALL_LOCAL = 3;
	public static final int RETURNED_FROM_INSTALL_PREVIEW = 4;
	public static final int RETURNED_FROM_PREVIEW = 5;
	public static final int RETURNED_FROM_LANGUAGE = 6;
	public static final int RETURNED_FROM_INSTALL_EXPANSION = 7;
	public static final int RETURNED_FROM_DOWNLOAD_EXPANSION = 8;
	public static final int RETURNED_FROM_OPTIMIZATION = 9;
    public static final int RETURNED_FROM_OPEN_MAG = 10;
    public static final int RETURNED_FROM_OPEN_MAG_PREVIEW = 11;


	/**
	 * Holds the first entry of obtained_magazines, or null when there are none; its banner URLs
	 * decide whether create_grid_view adds a banner header.
	 */
	public Magazine first_magazine;
	/**
	 * Static, so it outlives this activity instance. showNewsstand replaces it from the launching
	 * intent and sets it to null when that list is empty; get_remote_issues then adds no issues.
	 */
	static ArrayList<Magazine> obtained_magazines = new ArrayList<>();
	public Billing billing;
	public String language;

	/**
	 * Handed to FeedView when the feed header is enabled.
	 */
	static ArrayList<FeedInput> feedInputs = new ArrayList<>();
	/**
	 * all_issues holds every listed issue, with remote issues first and local ones after.
	 * issues_indexes holds positions into all_issues in display order. The language screen can
	 * replace issues_indexes with a subset, which filters the grid without touching all_issues.
	 */
	static ArrayList<Issue> all_issues = new ArrayList<>();
	static ArrayList<Integer> issues_indexes = new ArrayList<>();

	/**
	 * The preview currently being installed or shown; it is deleted and cleared once its reader
	 * closes.
	 */
	public PreviewIssue previewIssue;

	/**
	 * Root of external storage. tmpPrevFolder is Documents/ButtonPreview under it, the folder the
	 * timer checks for dropped previews.
	 */
	public String externalStorage;
	File tmpPrevFolder;

	private Statistics statistics;
	/**
	 * Request code for the storage permission dialog, matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;

	int absolutScreenHeight;
	/**
	 * Full screen width without the navigation bar; GridListAdapter receives it to size the cells.
	 */
	int absolutScreenWidth;

	private SwipeRefreshLayout swipeRefreshLayout;





	/**
	 * The timer runs on its own thread and only posts CURRENT_DIALOG to mDialogHandler. LISTEN
	 * means a dropped preview is installed and opened; PAUSE means it is only logged.
	 * CURRENT_DIALOG goes to PAUSE in onPause and when a preview install starts, and back to
	 * LISTEN in onResume and after the preview reader returns, so at most one preview is picked up
	 * at a time.
	 */
	private Timer timer;
	protected static final int DIALOG_LISTEN = 0;
	protected static final int DIALOG_PAUSE = 1;
	public int CURRENT_DIALOG = DIALOG_LISTEN;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may start activities even though the messages come from the timer thread.
	 */
	private Handler mDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{

				case DIALOG_LISTEN:
					// A preview was dropped into the preview folder: install and open it
					if(tmpPrevFolder.exists() && (new File(tmpPrevFolder, "previewFile.txt").exists()))
					{
						// The preview zip is expected beside the marker file; the marker is what
						// announces that the zip is ready.
						File preview = new File(tmpPrevFolder, "tmpPreview.zip");
						previewIssue = new PreviewIssue();
						// A fixed negative id keeps the preview apart from local issues, whose ids
						// are "0", "-1", "-2" and so on, one per issue already in all_issues.
						previewIssue.issue_id = "-99999";
						PreviewIssue.create_local_issue_from_zip(previewIssue, preview);
						do_install(previewIssue, RETURNED_FROM_INSTALL_PREVIEW);
						// Switching to PAUSE stops the following ticks from starting a second
						// install while this one runs; dealWithReturnFromOpenMagPreview switches
						// back to LISTEN.
						CURRENT_DIALOG = DIALOG_PAUSE;
					}
	
					break;

				case DIALOG_PAUSE:
					// While paused, a marker that is present is only reported and left in place,
					// so it is handled once LISTEN returns.
					if(tmpPrevFolder.exists() && (new File(tmpPrevFolder, "previewFile.txt").exists()))
					{
						System.out.println("Something else found");
					}

					break;

			}
		}
	};

	TimerTask playTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme must be set before any layout is inflated, because showNewsstand and
		// showSingleIssue inflate views with it.
		setTheme(AppUtilities.getIfThemeIsDark(this) ? R.style.MenuThemeDark : R.style.MenuThemeLight);

		DeviceUtils.removeBottomBar(this);
		setAbsoluteScreenSizes();
		statistics = Statistics.getInstance(this);

		// The preview folder path is built up front because both the timer handler and the preview
		// install handler read tmpPrevFolder.
		externalStorage = Environment.getExternalStorageDirectory().getPath();
		tmpPrevFolder = new File(externalStorage, "Documents/ButtonPreview");

		// When the permission is not granted yet, requestPermissionToWrite returns false and
		// nothing is shown here. onRequestPermissionsResult later calls showSingleIssue or
		// showNewsstand, whichever way the user answers.
		if(AppUtilities.getIsSingleIssue(this))
		{
			if(requestPermissionToWrite())
			{
				showSingleIssue();

			}
		}
		else
		{
			if(AppUtilities.getIsViewer(this))
			{
				if(requestPermissionToWrite())
				{
					setTemporalFileListener();
					initBilling();
					showNewsstand();
				}
			}
			else
			{
				// A non-viewer newsstand reads no external folders, so it needs no storage
				// permission.
				initBilling();
				showNewsstand();
			}

			// Scans whatever all_issues holds at this point. That is the list just built by
			// showNewsstand, unless the permission dialog is still pending.
			optimizeAppOnUpdate();
		}

	}


	/**
	 * Only the width is stored; GridListAdapter is the one that receives it.
	 */
	public void setAbsoluteScreenSizes()
	{
		absolutScreenWidth = new DisplayMetricsWithoutNavBar().fullWidth;

	}


	public void setTemporalFileListener()
	{
		// The first tick comes after 1000 ms and then one every 1000 ms. onDestroy cancels the
		// timer, so no more messages are posted after that.
		timer = new Timer();
		playTask = new TimerTask()
		{
			public void run()
			{
				mDialogHandler.sendEmptyMessage(CURRENT_DIALOG);
			}
		};
		timer.schedule(playTask, 1000, 1000);
	}


	/*If some magazines must be optimized, start the optimization activity, so that the user waits for the outdated magazines to be deleted*/
	public void optimizeAppOnUpdate()
	{
		// Nothing happens when the list is empty. Otherwise OptimizeFolders deletes the paths and
		// the result comes back as RETURNED_FROM_OPTIMIZATION.
		ArrayList<String> folderToBeDeleted = mustOptimize();

		if(folderToBeDeleted.size() > 0)
			do_optimize(folderToBeDeleted);
	}

	//Collects the folders of remote issues that were not unzipped for the current resolution
	public ArrayList<String> mustOptimize()
	{
		// Flags remote issues whose stored resolution marker differs from the current one. For
		// example, an issue unzipped while the marker was "0" is queued once hasHighResolution
		// returns true and the marker becomes "1". Local issues and issues without a URL are never
		// queued.
		SharedPrefUtils sPU = new SharedPrefUtils(this);
		ArrayList<String> folder_to_delete = new ArrayList<>();

		for(Issue i : all_issues)
		{
			//Means it is a remote document
			if(!LocalIssue.class.isInstance(i) && i.url != null)
			{
				String res = DeviceUtils.hasHighResolution(this)? "1" : "0";

				//If it was not optimized according to the current resolution, we must delete the document.
				if(!res.equals(sPU.getIssueRT(this, i)))
				{

					File document_folder = new File(i.getUnzippedFolderPath(this));

					//Only if the folder exists and can be listed
					if(document_folder.exists() && document_folder.listFiles() != null)
					{
						// For an issue recorded as downloaded, the zip and the folder named after
						// it are kept. For one not recorded, everything inside its folder is
						// queued.
						if(sPU.isIssueDownloaded(i))
						{


							//Keep the zip and the folder named after the issue, delete the rest
							for(File notice : document_folder.listFiles())
							{
								// An entry is kept when its name plus ".zip" occurs in the issue
								// name, or when it equals the issue name. With i.name "mag.zip",
								// the entry "mag" is kept because "mag.zip" contains "mag.zip",
								// while "pages" is queued because "mag.zip" does not contain
								// "pages.zip".
								if(!i.name.contains(notice.getName() + ".zip") && !i.name.equals(notice.getName()))
									folder_to_delete.add(i.getUnzippedFolderPath(this) + "/" + notice.getName());

							}
						}
						else
						{
							//Not marked as downloaded: everything in the folder must be deleted.
							for(File notice : document_folder.listFiles())
								folder_to_delete.add(notice.getPath());

						}

					}

				}
			}
		}

		return folder_to_delete;
	}

	/**
	 * Takes the first issue of the first magazine and casts it to SingleIssue; with no magazines
	 * or no issues nothing happens. The fixed id matches the one showSingleIssue uses. The
	 * download result goes to dealWithReturnFromDownloadExpansion, which starts the install.
	 */
	public void showSingleIssueFromMagazine(ArrayList<Magazine> magazines)
	{
		SingleIssue singleIssue = null;
		if(magazines.size() > 0)
		{
			Magazine magazine = magazines.get(0);
			if(magazine.issue_list.size() > 0)
				singleIssue = (SingleIssue) magazine.issue_list.get(0);
		}
		if(singleIssue != null)
		{
			singleIssue.issue_id = "single_issue_id";
			do_download(singleIssue, RETURNED_FROM_DOWNLOAD_EXPANSION);
		}

	}

	public void showSingleIssue()
	{

		// Refills the issue lists first; when the permission is granted this includes the
		// expansion folder read by obtainSingleIssue.
		obtainAllIssues();
		//		Check if extension file is downloaded already
		//		If not, use the LoadNewsstandData.downloadMagazines(this)
		//		If so, and if unzipped, open
		//		If so,and if not unzipped, unzip and open
		FileUtils.createFolder(ExpansionFilesUtils.getUnzippedFolder(this));
		File mainZip = ExpansionFilesUtils.getSingleIssueZip(this);
		SingleIssue singleIssue = new SingleIssue();
		singleIssue.issue_id = "single_issue_id";
		// The url points at the unzipped expansion folder, which is the folder zipStillExists and
		// setCorrectZip scan for a zip.
		singleIssue.url = ExpansionFilesUtils.getUnzippedFolder(this).toString();

		SharedPrefUtils sPU = new SharedPrefUtils(this);

		// The issue opens directly only when all three checks hold: the latest expansion file is
		// unzipped, the zip location contains a subfolder, and no zip is left at the issue's zip
		// path. zipStillExists also sets singleIssue.name as a side effect.
		if(ExpansionFilesUtils.latestVersionOfExtensionFileIsUnzipped(this) && singleIssueInstalled(mainZip) && !zipStillExists(singleIssue))
		{
			openMag(ExpansionFilesUtils.getUnzippedFolder(this).toString(), singleIssue, RETURNED_FROM_OPEN_MAG);
		}
		else
		{
			ExpansionFilesUtils.latestVersionOfExtensionFileIsNotUnzipped(this);

			//If the extension file exists, unzip it.
			if(!AppUtilities.alreadyInstalling)		//If the install is already in course, it does not do anything
			{
				// Unzips only when the zip is present and the unzipped folder already has entries.
				// In every other case the magazines are downloaded again through
				// LoadNewsstandData.
				if(mainZip.exists() && (new File(singleIssue.getUnzippedFolderPath(this))).listFiles().length > 0 && ExpansionFilesUtils.latestVersionOfExtensionFileIsUnzipped(this))
				{
					setCorrectZip(singleIssue);
					do_install(singleIssue, RETURNED_FROM_INSTALL_EXPANSION);
				}
				else
				{
					System.out.println("Extension File Does not exists");
					LoadNewsstandData.downloadMagazines(this);
				}

			}
		}
	}

	/**
	 * The issue name is set to the last file with a "zip" extension found in the folder, and then
	 * the zip path built from that name is checked. The name it leaves behind is used by the later
	 * steps.
	 */
	public boolean zipStillExists(SingleIssue singleIssue)
	{
		File folder = new File(singleIssue.url);

		if(folder.isDirectory())
		{
			for(File entry : folder.listFiles())
			{
				if(FileUtils.getExtension(entry).equals("zip"))
					singleIssue.name = entry.getName();
			}
		}

		return new File(singleIssue.getIssueZipPath(this)).exists();

	}

	/**
	 * Same scan as zipStillExists without the check. When there are several zips the last one
	 * listed wins, and File.listFiles does not guarantee any order.
	 */
	public void setCorrectZip(SingleIssue singleIssue)
	{
		File folder = new File(singleIssue.url);

		if(folder.isDirectory())
		{
			for(File entry : folder.listFiles())
			{
				if(FileUtils.getExtension(entry).equals("zip"))
					singleIssue.name = entry.getName();
			}
		}

	}

	/**
	 * mainZip is treated as a folder here: finding any subdirectory inside it counts as the issue
	 * having been unzipped.
	 */
	public boolean singleIssueInstalled(File mainZip)
	{
		boolean isInstalled = false;

		File[] allFiles = mainZip.listFiles();

		//If it contains a folder, it has been unzipped
		for(File f : allFiles)
		{
			if(f.isDirectory())
				isInstalled = true;
		}
		return isInstalled;
	}

	public void setSingleIssueContent()
	{
		// Does nothing unless the newsstand drawer, which showNewsstand gives this id, is the
		// current content.
		if(findViewById(R.id.menu_framelayout) != null)
		{
			//Show the content of the issue
			setContentView(R.layout.single_issue_layout);

			Button getIssueButton = (Button) findViewById(R.id.get_single_issue);

			getIssueButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The button moves to MainActivity and finishes this screen, so back does not
					// return here.
					Intent intent = new Intent(MenuActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}


	}


	public void showNewsstand()
	{
		//Set magazines
		try
		{
			// The list comes from the launching intent and replaces the static list even when
			// earlier data was present.
			obtained_magazines = getIntent().getParcelableArrayListExtra("obtained_magazines");
		}
		catch(IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}

		// An empty list becomes null so that get_remote_issues skips it and create_grid_view adds
		// no banner.
		if(obtained_magazines.size() > 0)
			first_magazine = obtained_magazines.get(0);
		else
		{
			obtained_magazines = null;
			first_magazine = null;
		}

		// Building the drawer also refills the issue lists and the grid, so everything below works
		// on a populated layout.
		DrawerLayout frameLayout = create_issues_table();

		// onBackPressed and onNavigationItemSelected find the drawer through this id.
		frameLayout.setId(R.id.menu_framelayout);

		swipeRefreshLayout = ((SwipeRefreshLayout) frameLayout.findViewById(R.id.swipe_refresh_layout));

		// Pull-to-refresh stays active only in viewer mode with the feed off. In every other case
		// it is switched off in three ways, so no swipe can start a refresh.
		if(!AppUtilities.getIsViewer(this) || AppUtilities.getEnableFeed(this))
		{
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setActivated(false);
			swipeRefreshLayout.setEnabled(false);
		}
		else
		{
			swipeRefreshLayout.setOnRefreshListener(this);

		}

		setContentView(frameLayout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");

		setSupportActionBar(toolbar);
		// The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
		// match the drawer's current state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, frameLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		frameLayout.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Below API 20 the drawer gets an opaque menu background color; the navigation panel
		// always gets the translucent one.
		if(DeviceUtils.getAndroidSDKVersion() < 20)
			frameLayout.setBackgroundColor(Appearence.getMenuBackgroundColor(this));

		navigationView.setBackgroundColor(Appearence.getMenuBackgroundTranslucentColor(this));
	}


	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.menu_framelayout);
		// A back press first closes an open drawer; only with the drawer closed does it leave the
		// activity.
		if(drawer != null && drawer.isDrawerOpen(GravityCompat.START))
			drawer.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	/**
	 * Adds the same social network entries to the toolbar that create_issues_table adds to the
	 * drawer.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		addSocialMediaToMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The map is keyed by menu item id, so ids that are not social networks give null and fall
		// through to the default handling.
		SocialNetwork socialNetwork = new AllSocialNetworks(this).socialNetworkHashMap.get(id);

		if(socialNetwork != null)
			startActivity(socialNetwork.getOpenSocialNetworkIntent(this));

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Social entries open their intent. The drawer is closed for every item, and returning
		// true marks the item as handled.
		SocialNetwork socialNetwork = new AllSocialNetworks(this).socialNetworkHashMap.get(id);

		if(socialNetwork != null)
			startActivity(socialNetwork.getOpenSocialNetworkIntent(this));

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.menu_framelayout);
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	@Override
	public void onRefresh()
	{
		HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
		// The grid is refreshed only when the issue count changes. For example, 5 issues before
		// and 6 after calls updateGridData, while 5 and 5 leaves the grid as it was.
		int size_original = all_issues.size();
		obtainAllIssues();
		if(size_original != all_issues.size())
			updateGridData(grid);

		swipeRefreshLayout.setRefreshing(false);
	}


	public void addSocialMediaToMenu(Menu navMenu)
	{

		// Only networks with exists set are added. positionInMenu counts only the added ones, so
		// if the second of three networks is missing, the other two get orders 0 and 1.
		int positionInMenu = 0;

		for(Map.Entry<Integer, SocialNetwork> socialNetworkEntry : new AllSocialNetworks(this).socialNetworkHashMap.entrySet())
		{
			SocialNetwork socialNetwork = socialNetworkEntry.getValue();
			//For the issues Side Menu
			if(socialNetwork.exists)
			{
				MenuItem customMenuItem = navMenu.add(0, socialNetwork.id, positionInMenu, socialNetwork.name);
				customMenuItem.setIcon(socialNetwork.drawable);

				// Toolbar entries show as icons when there is room and otherwise go to the
				// overflow menu.
				customMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				positionInMenu++;
			}
		}

	}


	private DrawerLayout create_issues_table()
	{
		// Inflated without a parent, so the layout params are set by hand below before the view
		// becomes the content.
		DrawerLayout drawerLayout = (DrawerLayout) LayoutInflater.from(this).inflate(R.layout.menu_main_activity, null);

		AppBarLayout appBarLayout = (AppBarLayout) drawerLayout.findViewById(R.id.appBarLayout);

		appBarLayout.setBackgroundColor(getResources().getColor(AppUtilities.getIfThemeIsDark(this) ? R.color.DARKcolorPrimary : R.color.LIGHTcolorPrimary));

		// These lookups rely on the layout's child order: the NavigationView is child 1 of the
		// drawer, the CoordinatorLayout is child 0, and the grid's FrameLayout is child 1 of that.
		// The social items go into the submenu of the first drawer item.
		NavigationView navigationview = (NavigationView) drawerLayout.getChildAt(1);

		Menu menu = navigationview.getMenu().getItem(0).getSubMenu();

		addSocialMediaToMenu(menu);

		drawerLayout.setLayoutParams(new DrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));

		FrameLayout coordinatorLayout = (FrameLayout) ((CoordinatorLayout) drawerLayout.getChildAt(0)).getChildAt(1);

		// The order matters: the lists are filled first, then stale preference entries are
		// dropped, and only then does the grid adapter receive the lists.
		obtainAllIssues();

		preProcessFromSharedPreferences();

		create_grid_view(coordinatorLayout);

		// The language button is shown only when Language.getLanguages returns more than two
		// entries for the current issues.
		if(Language.getLanguages(all_issues).size() > 2)
		{
			ImageView languageImg = (ImageView) drawerLayout.findViewById(R.id.languages);
			ViewUtils.loadDrawableIntoImageView(
					AppUtilities.getIfThemeIsDark(this) ? R.drawable.ic_language_light : R.drawable.ic_language_dark,
					languageImg
			);


			languageImg.setClickable(true);
			languageImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startLanguageActivity();
				}
			});
		}

		// The help icon shows only in viewer mode and opens the preview instructions.
		if(AppUtilities.getIsViewer(this))
		{
			ImageView helpImg = (ImageView) drawerLayout.findViewById(R.id.help_icon);

			helpImg.setImageResource(AppUtilities.getIfThemeIsDark(this)? R.drawable.ic_help_outline_white_24px : R.drawable.ic_help_outline_black_24px);

			helpImg.setClickable(true);
			helpImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showInstructions();
				}
			});
		}


		ViewUtils.loadDrawableIntoImageView(R.drawable.app_logo ,(ImageView) drawerLayout.findViewById(R.id.logo_in_bar));

		return drawerLayout;
	}


	public void showInstructions()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.preview_instructions_title));
		builder.setMessage(getResources().getString(R.string.preview_instructions_text));
		builder.setCancelable(true);

		builder.setPositiveButton(getResources().getString(R.string.preview_instructions_ok),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						DeviceUtils.removeBottomBar(MenuActivity.this);
					}
				});

		// Closing with OK and dismissing the dialog both hide the bottom bar again, so it is
		// hidden whichever way the dialog closes.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				DeviceUtils.removeBottomBar(MenuActivity.this);
			}
		});

		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	/**
	 * Drops the preference entry of any issue recorded as downloaded whose unzipped folder is
	 * missing or empty.
	 */
	public void preProcessFromSharedPreferences()
	{
		SharedPrefUtils sPU = new SharedPrefUtils(this);

		//If it has been erased from disk (be original_folder or in extension files)
		for(Issue i : all_issues)
			if(sPU.isIssueDownloaded(i) && !issueIsReallyDownloaded(i))
				sPU.removeIssueFromSharedPreferences(i);

	}

	/*Tells if the issue is really downloaded, or if it is just on the SharedPrefs*/
	public boolean issueIsReallyDownloaded(Issue i)
	{
		// An empty folder counts as not downloaded, the same as a missing one.
		boolean is_downloaded = false;
		File folder = new File(i.getUnzippedFolderPath(this));

		if(folder.exists() && folder.list().length > 0)
		{
			//If it exists and is not empty
			is_downloaded = true;
		}

		return is_downloaded;
	}

	public void obtainAllIssues()
	{
		// get_remote_issues resets both lists, and the local readers then append with indexes that
		// continue from issues_indexes.size(). The order is remote issues, then the preview
		// folder, then the expansion folder.
		get_remote_issues();
		if(AppUtilities.getIsViewer(getApplicationContext()))
		{
			
			if(permissionToReadAndWriteExternally)
			{
				get_local_issues();
			}
		}
		obtainSingleIssue();
	}

	/**
	 * Only in viewer mode with the permission granted; appends the contents of the expansion
	 * folder as local issues.
	 */
	public void obtainSingleIssue()
	{
		if(AppUtilities.getIsViewer(this))
		{
			//Only if it has permission
			if(permissionToReadAndWriteExternally)
			{
				get_local_issues_from_folder(ExpansionFilesUtils.getUnzippedFolder(this));
			}
		}
	}

	//Searches for jpg or png files
	public void getCoverThumbFolder(File entry, LocalIssue newIssue)
	{

		// If a folder holds several images, the last png or jpg listed becomes the cover.
		if(entry != null && entry.listFiles() != null)
		{
			for(File file : entry.listFiles())
			{
				if(FileUtils.getExtension(file).equals("png") || FileUtils.getExtension(file).equals("jpg"))
					newIssue.cover_thumb = file.getPath();
			}
		}

	}

	//Generates thumbs for prototype view
	public ViewGroup create_grid_view(FrameLayout linear_big_layout)
	{
		// A banner header is added when the first magazine has a horizontal or vertical image URL
		// for the current resolution; tapping it opens urlBanner in the browser. A feed header is
		// added when the feed is enabled. Both headers get the same id.
		HeaderGridView grid = (HeaderGridView) (linear_big_layout.findViewById(R.id.grid_id));

		boolean enableFeed = AppUtilities.getEnableFeed(this);

		if(first_magazine != null && (((DeviceUtils.hasHighResolution(this) ? first_magazine.urlHorizontalhd : first_magazine.urlHorizontal) != null) || (DeviceUtils.hasHighResolution(this) ? first_magazine.urlVerticalhd : first_magazine.urlVertical) != null))
		{

			ViewGroup magazine_banner = create_grid_instance_banner(grid);

			magazine_banner.setClickable(true);
			magazine_banner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(first_magazine.urlBanner));
					startActivity(browserIntent);
				}
			});

			magazine_banner.setId(R.id.header_view);
			grid.addHeaderView(magazine_banner);
		}

		if(enableFeed)
		{

			ViewGroup magazine_banner = createGridInstanceBanner(grid);

			magazine_banner.setId(R.id.header_view);
			grid.addHeaderView(magazine_banner);

		}

		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// The adapter receives the static lists themselves; later changes reach it through
		// updateGridData, which hands it the current lists.
		grid.setAdapter(new GridListAdapter(all_issues, issues_indexes, absolutScreenWidth, grid.getNumColumns()));

		// The grid is returned either way; an empty list only adds a long toast.
		if(all_issues.size() == 0)
		{
			Toast toast = Toast.makeText(linear_big_layout.getContext(), "There is no internet.", Toast.LENGTH_LONG);
			toast.show();

			return grid;
		}

		return grid;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);

		// The switch routes each request code to its handler. After that, when billing is on,
		// every result is also offered to the billing helper.
		switch(requestCode)
		{
			case RETURNED_FROM_DOWNLOAD:
				dealWithReturnFromDownload(grid,resultCode, data);
				break;
            case RETURNED_FROM_INSTALL:
                dealWithReturnFromInstall(grid,resultCode, data);
                break;
            case RETURNED_FROM_INSTALL_LOCAL:
                dealWithReturnFromInstallLocal(grid,resultCode, data);
                break;
            case RETURNED_FROM_INSTALL_PREVIEW:
                dealWithReturnFromInstallPreview(grid,resultCode, data);
                break;
            case RETURNED_FROM_PREVIEW:
                dealWithReturnFromPreview(grid,resultCode, data);
                break;
            case RETURNED_FROM_LANGUAGE:
                dealWithReturnFromLanguage(grid,resultCode, data);
                break;
            case RETURNED_FROM_INSTALL_EXPANSION:
                dealWithReturnFromInstallExpansionFiles(grid,resultCode, data);
                break;
            case RETURNED_FROM_DOWNLOAD_EXPANSION:
                dealWithReturnFromDownloadExpansion(grid,resultCode, data);
                break;
            case RETURNED_FROM_OPTIMIZATION:
                dealWithReturnFromOptimization(grid, requestCode, data);
                break;
            case RETURNED_FROM_OPEN_MAG:
                dealWithReturnFromOpenMag(grid, resultCode, data);
                break;
            case RETURNED_FROM_OPEN_MAG_PREVIEW:
                dealWithReturnFromOpenMagPreview(grid, resultCode, data);
                break;
        }

		boolean hasBilling = AppUtilities.hasBilling(this);

		if(hasBilling)
		{
			requestBilling(requestCode, resultCode, data);
		}
	}

	/**
	 * When the helper exists and does not consume the result, it is passed to the default
	 * handling; when the helper is null, nothing more happens.
	 */
	public void requestBilling(int requestCode, int resultCode, Intent data)
	{
		//For In-App: This is the result code to return to the Activity
		if(billing.mHelper != null && !billing.mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	//Instantiate element from grid (prototype)
	public LinearLayout create_grid_instance_banner(final HeaderGridView grid)
	{

		// The banner height is 0.29296875 of the full width. For example, a width of 1080 gives
		// 316, and 1024 gives 300.
		final int newWidth = DeviceUtils.getScreenSize(this).fullWidth;
		final int newHeight = (int) (newWidth * 0.29296875f);
		LinearLayout child_size = new LinearLayout(this);
		child_size.setLayoutParams(new AbsListView.LayoutParams(newWidth, newHeight));
		LinearLayout loading = new LinearLayout(this);
		loading.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		loading.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
		loading.addView(pb);
		child_size.addView(loading);
		ImageView child = new ImageView(this);
		child.setScaleType(ImageView.ScaleType.FIT_CENTER);
		child.setAdjustViewBounds(true);
		child.setLayoutParams(new ViewGroup.LayoutParams(newWidth, newHeight));

		// On a failed load the banner collapses to height 0 and the grid is refreshed. Any
		// exception from that refresh is printed rather than thrown.
		ViewUtils.ImageLoadResponse imageLoadResponse = new ViewUtils.ImageLoadResponse()
		{
			@Override
			public void onImageLoadFailed(ViewGroup banner_holder)
			{
				banner_holder.getLayoutParams().height = 0;
				banner_holder.requestLayout();

				try
				{
					updateGridData(grid);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onImageLoadSuccess(View bannerHolder)
			{

			}
		};


		// The spinner fills the banner until ViewUtils loads the image for the current resolution,
		// using the external cache directory.
		ViewUtils.loadSubstituteBothOrientatedImages(this,
				new File(getExternalCacheDir().getPath()),
				DeviceUtils.hasHighResolution(this) ? first_magazine.urlHorizontalhd : first_magazine.urlHorizontal,
				DeviceUtils.hasHighResolution(this) ? first_magazine.urlVerticalhd : first_magazine.urlVertical,
				child_size, loading,
				child, false,
				imageLoadResponse
		);


		return child_size;
	}

	public FeedView createGridInstanceBanner(final HeaderGridView grid)
	{

		// The header is a FeedView built from the static feed entries.
		FeedView feedView = new FeedView(this);
		feedView.instantiate(feedInputs);

		return feedView;
	}


	//Checks the remote information (thumbnails, names, etc) required to generate a button node
	public void get_remote_issues()
	{
		// Starts new lists and flattens every magazine's issues in order. For example, magazines
		// with 2 and 3 issues give indexes 0 to 4.
		all_issues = new ArrayList<>();
		issues_indexes = new ArrayList<>();
		int index_count = 0;
		if(obtained_magazines != null)
		{
			for(Magazine mag : obtained_magazines)
			{

				for(Issue entry : mag.issue_list)
				{
					all_issues.add(entry);
					issues_indexes.add(index_count);
					index_count += 1;
				}
			}
		}
	}


	//Checks the local information (thumbnails, names, etc) required to generate a button node
	public void get_local_issues()
	{
		// Creates the preview folder if it is missing, so it exists before it is listed.
		if(AppUtilities.getIsViewer(this))
		{
			File tmpPrevFolder = new File(externalStorage, "Documents/ButtonPreview");
			FileUtils.createFolder(tmpPrevFolder);
			get_local_issues_from_folder(tmpPrevFolder);
		}

	}


	public void get_local_issues_from_folder(File tmpPrevFolder)
	{
		// Appends entries of the given folder. A missing folder, or a listing that returns null,
		// adds nothing.
		if(tmpPrevFolder.exists())
		{
			File[] files = tmpPrevFolder.listFiles();
			if(files != null)
			{
				int index_count = issues_indexes.size();

				for(File entry : files)
				{
					// Skips macOS archive metadata, .DS_Store and every .txt file, which includes
					// the previewFile.txt marker.
					if(!entry.getName().equals("__MACOSX") && !entry.getName().equals(".DS_Store") && !FileUtils.getExtension(entry).equals("txt"))
					{
						// True when the entry's name is a substring of "tmpPreview.zip", such as
						// "tmpPreview.zip" itself. That entry is left out of the grid, and
						// previewIssue is set to a new empty PreviewIssue.
						if("tmpPreview.zip".contains(entry.getName()))
						{
							// This file is the preview file. It is in process of being unzipped,
							// So it must not be loaded in the menu. This will load only files that must be seen in menu.
							// Otherwise, it will be loaded and when clicking, it will be said that is is unzipping (or already unzipped)
							// when really it is not unzipped yet, causing the app to crash.
							previewIssue = new PreviewIssue();
						}
						else
						{
							AppUtilities.getIsSingleIssue(this);

							LocalIssue loading = LocalIssue.createIssueFromFile(entry);
							// Ids are the negated list size at the moment of adding. For example,
							// with 3 remote issues the first local one gets "-3" and the next
							// "-4"; with an empty list the first gets "0".
							loading.issue_id = Integer.toString(-all_issues.size());
							all_issues.add(loading);
							issues_indexes.add(index_count);
							index_count = index_count + 1;
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the current state at once. When the permission is missing, the system dialog is
	 * shown and the answer arrives later in onRequestPermissionsResult.
	 */
	public boolean requestPermissionToWrite()
	{
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean havePermission = result == PackageManager.PERMISSION_GRANTED;

		if(!havePermission)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
		else
			permissionToReadAndWriteExternally = true;

		return havePermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
	{
		switch(requestCode)
		{
			// On a grant the flag is set, and in viewer mode the preview timer and billing start.
			// On a denial a toast explains that previews are unavailable. Either way the screen is
			// built afterwards, without local issues when denied.
			case REQUEST_WRITE_STORAGE:
				//If the permission is granted, will enter in this if,
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission was granted.
					permissionToReadAndWriteExternally = true;
					if(AppUtilities.getIsViewer(this))
					{
						setTemporalFileListener();
						initBilling();
					}
				}
				else
				{
					Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot be used to preview documents. Please consider granting it this permission", Toast.LENGTH_LONG).show();
					// Permission was denied.
					permissionToReadAndWriteExternally = false;
				}


				if(AppUtilities.getIsSingleIssue(this))
				{
					showSingleIssue();

				}
				else
					showNewsstand();

				// Returning here keeps this request code from reaching the default handler.
				return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public void onDestroy()
	{
		// The timer is cancelled first, so it stops posting messages to this activity.
		if(timer != null)
			timer.cancel();

		HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
		first_magazine = null;
		boolean hasBilling = AppUtilities.hasBilling(this);

		if(hasBilling)
			destroyBilling();

		ViewUtils.clearCache();

		super.onDestroy();
	}

	public void initBilling()
	{
		if(AppUtilities.hasBilling(this))
		{
			billing = new Billing();
			billing.initInAppPurchase(this);
		}
	}

	/**
	 * Called only when billing is on; it relies on initBilling having created billing.
	 */
	public void destroyBilling()
	{
		if(billing.mHelper != null)
			billing.mHelper.dispose();
		billing.mHelper = null;
	}


	/**
	 * DownloadActivity gets the issue and both target folders; its result comes back with
	 * returnRequest as the request code.
	 */
	public void do_download(Issue issue, int returnRequest)
	{
		Intent download = new Intent(this, DownloadActivity.class);
		download.putExtra("issue", issue);
		download.putExtra("saveFolderName", issue.getIssueFolderPath(this));
		download.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));

		startActivityForResult(download, returnRequest);
        
	}

	public void do_install(Issue issue, int returnRequest)
	{
		// The flag is set before the unzip activity starts; showSingleIssue checks it and skips
		// its own install while it is true.
		AppUtilities.alreadyInstalling = true;
		Intent i = new Intent(this, UnzipIssue.class);
		i.putExtra("issue", issue);
		i.putExtra("zipFileName", issue.getIssueZipPath(this));
		i.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
		startActivityForResult(i, returnRequest);
	}

	/**
	 * Same extras as do_install, but it runs the UnzipFile activity and does not touch
	 * alreadyInstalling.
	 */
	public void do_unzip(Issue issue, int returnRequest)
	{

		Intent download = new Intent(this, UnzipFile.class);
		download.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
		download.putExtra("zipFileName", issue.getIssueZipPath(this));
		download.putExtra("issue", issue);
		startActivityForResult(download, returnRequest);
	}

	/**
	 * Its result is handled by dealWithReturnFromInstall.
	 */
	public void do_install_remote(Issue issue, int returnRequest)
	{
		Intent download = new Intent(this, UnzipFile.class);
		download.putExtra("issue", issue);
		download.putExtra("zipFileName", issue.getIssueZipPath(this));
		download.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
		startActivityForResult(download, MenuActivity.RETURNED_FROM_INSTALL);
	}

	public void do_preview(Issue issue)
	{

		Intent download = new Intent(this, PreviewActivity.class);
		download.putExtra("issue", issue);
		download.putExtra("saveFolderName", issue.getIssueFolderPath(this));
		download.putExtra("saveUnzippedFolderName", issue.getUnzippedFolderPath(this));
		startActivityForResult(download, MenuActivity.RETURNED_FROM_PREVIEW);


	}

	/**
	 * OptimizeFolders receives the paths collected by mustOptimize.
	 */
	public void do_optimize(ArrayList<String> foldersToDelete)
	{
		Intent download = new Intent(this, OptimizeFolders.class);
		download.putStringArrayListExtra("foldersToDelete", foldersToDelete);
		startActivityForResult(download, MenuActivity.RETURNED_FROM_OPTIMIZATION);
	}

	/**
	 * The language screen receives all issues and may send back "change" and a new "indexes" list.
	 */
	public void startLanguageActivity()
	{
		Intent download = new Intent(this, LanguageActivity.class);
		download.putParcelableArrayListExtra("issues", all_issues);
		startActivityForResult(download, MenuActivity.RETURNED_FROM_LANGUAGE);
	}


	public void download_issue(final Context ctx, final Issue issue)
	{
		// With billing on, the download starts only from callback once the purchase succeeds;
		// without billing it starts at once.
		boolean hasBilling = AppUtilities.hasBilling(this);

		if(hasBilling)
		{
			//Once it obtains the callback from the payment, it will proceed to download the magazine
			billing.onBuyIssueButtonClicked(issue, ctx, this);
		}
		else
		{
			do_download(issue, MenuActivity.RETURNED_FROM_DOWNLOAD);
		}

	}


	/**
	 * A purchase that is not completed leaves nothing to do.
	 */
	@Override
	public void callback(boolean isBought, Issue issue)
	{
		if(isBought)
			do_download(issue, MenuActivity.RETURNED_FROM_DOWNLOAD);
	}


	public void tryToOpenIssue(final Issue issue)
	{
		// Local issues are never offered an update. For remote ones, choosing yes deletes the
		// files and downloads again, and choosing no opens the copy already on disk.
		SharedPrefUtils sPU = new SharedPrefUtils(this);

		// Prompt the user for an update, only if it's not a local document
		if(sPU.thereIsAnIssueUpdate(issue) && !LocalIssue.class.isInstance(issue))
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.wanttoupgradeissue);

			builder.setPositiveButton(R.string.yesupgrade,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							deleteIssue(issue);
							do_download(issue, MenuActivity.RETURNED_FROM_DOWNLOAD);
						}
					});

			builder.setNegativeButton(R.string.noupgrade,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{

							openMag(issue.getUnzippedFolderPath(MenuActivity.this), issue, MenuActivity.RETURNED_FROM_OPEN_MAG);

						}
					});

			AlertDialog alert11 = builder.create();
			alert11.show();

		}
		else
			openMag(issue.getUnzippedFolderPath(MenuActivity.this), issue, MenuActivity.RETURNED_FROM_OPEN_MAG);
	}

	/**
	 * The resultCode parameter is used as the request code of the reader activity.
	 */
	private void openMag(String url, Issue issue, int resultCode)
	{
		String magName = issue.title;

		if(LocalIssue.class.isInstance(issue))
		{
			// For a local issue with an info.txt, or any issue in single-issue mode, the first
			// real entry is taken. If it contains a folder named after the device, the first real
			// entry inside that folder is used instead. For example, url/X/<device>/doc opens
			// ".../doc" with magName "doc".
			if(new File(new File(url).getPath(), "info.txt").exists() || AppUtilities.getIsSingleIssue(this))
			{
				for(File issueFile : (new File(url)).listFiles())
				{
					if(!issueFile.getName().equals("__MACOSX") && !issueFile.getName().equals("info.txt") && !issueFile.getName().equals(".DS_Store"))
					{
						//Check if there is folder containing the device
						ArrayList<String> currentIssueLS = new ArrayList<>(Arrays.asList(issueFile.list()));
						if(currentIssueLS.contains(AppUtilities.getDevice(this)))
						{
							issueFile = new File(issueFile.toString() + "/" + AppUtilities.getDevice(this));

							for(File document : issueFile.listFiles())
							{
								if(!document.getName().equals(("__MACOSX")) && !document.getName().equals(".DS_Store"))
								{
									//Pass issueFile to device folder
									issueFile = document;
									break;
								}

							}
						}

						magName = issueFile.getName();
						url = issueFile.getPath();

						break;
					}

				}

			}
		}
		else
		{
			// For other issues, the first entry that is not macOS metadata gives the path and the
			// name.
			File documentFolder = new File(url);

			for(File document : documentFolder.listFiles())
			{
				if(!document.getName().equals(("__MACOSX")))
				{
					magName = document.getName();
					url = document.getPath();

					break;
				}

			}

		}

		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("magName", magName);
		b.putString("magSummary", issue.summary);

		SharedPrefUtils sPU = new SharedPrefUtils(this);
		int latestIssueIndex = sPU.getLatestIssueIndex(issue);
        b.putInt("latestIndex", latestIssueIndex);
		b.putString("issueId", issue.issue_id);
		b.putString("issueTitle", issue.title);

		// summary_page is a string; it defaults to "0" when null.
		b.putInt("SummaryPage", Integer.valueOf(issue.summary_page != null ? issue.summary_page : "0"));
		Intent openMag = new Intent(this, ParserActivity.class);
		// Clears any activities above the reader in the stack; the extra flag turns off the
		// transition animation.
		openMag.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		openMag.putExtras(b);
		openMag.addFlags(0x00010000);	//kill trans animation

		startActivityForResult(openMag, resultCode);

		// In single-issue mode this screen finishes after starting the reader, so closing the
		// reader does not return to it.
		if(AppUtilities.getIsSingleIssue(this))
			finish();

		//Registers how many times has the text been opened
		try
		{
			// A failure to record the view is printed and does not stop the reader from opening.
			statistics.issueViewed(issue.title);
		}
		catch(Exception e)
		{
			System.out.println("The magazine could not be opened");
			e.printStackTrace();

		}

	}


	public void deleteIssue(Issue issue)
	{
		deleteIssue(issue, null);
	}

	/**
	 * The files are deleted in the background; onFileDeleted, if given, runs once they are gone.
	 */
	public void deleteIssue(Issue issue, FileUtils.OnFileDeleted onFileDeleted)
	{
		// The folder is deleted in the background, while the preference entry is removed right
		// away.
		HeaderGridView grid = (HeaderGridView) findViewById(R.id.grid_id);
		FileUtils deleteService = new FileUtils(this);
		File folder = new File(issue.getUnzippedFolderPath(this));
		deleteService.deleteFiles(folder, onFileDeleted);

		//Remove sharedprefs
		SharedPrefUtils sharedPrefs = new SharedPrefUtils(this);
		sharedPrefs.removeIssueFromSharedPreferences(issue);

		// Local issues also leave the lists. For example, deleting B from [A,B,C,D] with indexes
		// [0,1,2,3] gives [0,2,3], and decrementing from that position gives [0,1,2]. Remote
		// issues stay in the list, and only the grid is refreshed, except in single-issue mode.
		if(LocalIssue.class.isInstance(issue))
		{

			int issueIndex = all_issues.indexOf(issue);

			all_issues.remove(issue);

			int issueTableIndex = issues_indexes.indexOf(issueIndex);
			if(issueTableIndex != -1)
			{

				//After deleting element, one index will be missing. So, from current position, the reference of all the next elements must be decreased in one
				issues_indexes.remove(issueTableIndex);

				for(int i = issueTableIndex; i < issues_indexes.size(); i++)
					issues_indexes.set(i, (issues_indexes.get(i)) - 1);

			}
			updateGridData(grid);
		}
		else
		{
			if(!AppUtilities.getIsSingleIssue(this)) updateGridData(grid);
		}
	}

	/**
	 * Deletes only after the user confirms; No closes the dialog.
	 */
	public void tryToDeleteIssue(final Issue issue)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.wanttodeleteissue);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						deleteIssue(issue);
					}
				});

		builder.setNegativeButton(R.string.no, null);

		AlertDialog alert11 = builder.create();
		alert11.show();

	}

	public void updateGridData(HeaderGridView grid)
	{
		// The grid's adapter wraps GridListAdapter for the headers. The inner adapter gets the new
		// lists, and both adapters are notified so the wrapper recounts its items.
		HeaderGridView.HeaderViewGridAdapter gridAdapter = (HeaderGridView.HeaderViewGridAdapter) grid.getAdapter();

		((GridListAdapter) gridAdapter.getWrappedAdapter()).setNewInfo(all_issues, issues_indexes);
		((GridListAdapter) gridAdapter.getWrappedAdapter()).notifyDataSetChanged();

		gridAdapter.notifyDataSetChanged();

	}


	/**
	 * Writes a note file through FileUtils; openMag looks for an info.txt in a local issue's
	 * folder.
	 */
	public void create_info_file(Context ctx, String filePath, String fileName, String document_id)
	{
		FileUtils.generateNoteOnSD(ctx, filePath, fileName, document_id);

	}

	//From the activity that opens a file
	public void dealWithReturnFromDownload(HeaderGridView grid,int resultCode, Intent data)
	{
		// The cause is read before the result is checked. On success the zip is unzipped with
		// RETURNED_FROM_INSTALL, so completion lands in dealWithReturnFromInstall. On cancel the
		// message depends on the cause, and the issue folder is deleted.
		Bundle extrae = data.getExtras();
		int cause = (Integer) extrae.get("cause");
		Issue returned_issue = (Issue) extrae.getParcelable("issue");

		if(resultCode == RESULT_OK)
		{
			returned_issue = (Issue) extrae.getParcelable("issue");
			do_unzip(returned_issue, RETURNED_FROM_INSTALL);

			if(!AppUtilities.getIsSingleIssue(this))
				updateGridData(grid);
		}

		if(resultCode == RESULT_CANCELED)
		{
			if(cause == DownloadActivity.CAUSE_NO_INTERNET)
			{
				Toast toast = Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.show();
			}
			else if(cause == DownloadActivity.NO_SPACE_DOWNLOAD_CANCELLED)
			{
				new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
						.setTitle(getResources().getString(R.string.warning))
						.setMessage(getResources().getString(R.string.download_cancelled))
						.setPositiveButton(getResources().getString(R.string.ok_dialog), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}


			//Delete issue folder, if exists anything
			FileUtils deleteService = new FileUtils(this);
			File tobeRemoved = new File(returned_issue.getIssueFolderPath(this));
			deleteService.deleteFiles(tobeRemoved);

		}
	}


	public void dealWithReturnFromDownloadExpansion(HeaderGridView grid, int resultCode, Intent data)
	{
		// On success the issue name becomes the last part of its URL, and the install result goes
		// to dealWithReturnFromInstallExpansionFiles. On cancel the unzipped folder is deleted.
		Bundle extrae = data.getExtras();
		int cause = (Integer) extrae.get("cause");
		Issue returned_issue = (Issue) extrae.getParcelable("issue");

		if(resultCode == RESULT_OK)
		{
			returned_issue.name = new File(returned_issue.url).getName();
			do_install(returned_issue, RETURNED_FROM_INSTALL_EXPANSION);

			if(!AppUtilities.getIsSingleIssue(this))
				updateGridData(grid);
		}

		if(resultCode == RESULT_CANCELED)
		{
			if(cause == DownloadActivity.CAUSE_NO_INTERNET)
			{
				Toast toast = Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.show();

			}
			else if(cause == DownloadActivity.NO_SPACE_DOWNLOAD_CANCELLED)
			{
				new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme)
						.setTitle(getResources().getString(R.string.warning))
						.setMessage(getResources().getString(R.string.download_cancelled))
						.setPositiveButton(getResources().getString(R.string.ok_dialog), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();

			}

			//Delete issue folder, if exists anything
			FileUtils deleteService = new FileUtils(this);
			File tobeRemoved = new File(returned_issue.getUnzippedFolderPath(this));
			deleteService.deleteFiles(tobeRemoved);

		}
	}


	public void dealWithReturnFromInstallLocal(HeaderGridView grid,int resultCode, Intent data)
	{
		// Runs only when unzipping succeeded. The URL loses its extension, an info.txt marker is
		// written, the issue is rebuilt from the folder, and the download is counted.
		Bundle extrae = data.getExtras();
		boolean result_of_unzipping = (Boolean) extrae.get("result");

		if(result_of_unzipping)
		{
			LocalIssue local = (LocalIssue) extrae.getParcelable("issue");

			//Remove the extension from the url
			local.url = FileUtils.getPathWithoutExtension(new File(local.url)).getPath();
			create_info_file(this, local.getIssueFolderPath(this), "info.txt", "isUnzippedFile");

			Issue.create_local_issue_from_folder(local, new File(local.url));
			updateGridData(grid);

			//Registers the download
			statistics.issueDownloaded(local.title);
		}
	}

	public void dealWithReturnFromInstall(HeaderGridView grid,int resultCode, Intent data)
	{
		// On success the grid is refreshed and the download is counted; on failure nothing
		// happens.
		Bundle extrae = data.getExtras();
		boolean result_of_unzipping = (Boolean) extrae.get("result");

		if(result_of_unzipping)
		{
			Issue issue = (Issue) extrae.getParcelable("issue");


			updateGridData(grid);

			//Registers the download
			statistics.issueDownloaded(issue.title);
		}
	}

	public void dealWithReturnFromInstallPreview(HeaderGridView grid,int resultCode, Intent data)
	{
		// On success the preview opens at once with RETURNED_FROM_OPEN_MAG_PREVIEW, and the marker
		// file is deleted. When unzipping fails, the marker is left where it is.
		Bundle extrae = data.getExtras();
		boolean result_of_unzipping = (Boolean) extrae.get("result");

		if(result_of_unzipping)
		{
			LocalIssue local = (LocalIssue) extrae.getParcelable("issue");
			//Remove the extension from the url
			local.url = FileUtils.getPathWithoutExtension(new File(local.url)).getPath();
			create_info_file(this, local.getIssueFolderPath(this), "info.txt", "isUnzippedFile");

			Issue.create_local_issue_from_folder(local, new File(local.url));
			openMag(local.getUnzippedFolderPath(this), local, MenuActivity.RETURNED_FROM_OPEN_MAG_PREVIEW);

			//delete preview file
			FileUtils fu = new FileUtils(this);
			fu.deleteFiles(new File(tmpPrevFolder, "previewFile.txt"));
		}
	}



	public void dealWithReturnFromOptimization(HeaderGridView grid,int requestCode, Intent data)
	{
		// Runs after OptimizeFolders returns; it updates the preference entries and then the grid.
		preProcessFromSharedPreferences();	//The files were deleted, so, the sharedprefs must also be deleted
		updateGridData(grid);
	}

	//Called when returning from an opened magazine
	public void dealWithReturnFromOpenMag(HeaderGridView grid,int resultCode, Intent data)
	{
		// The preference entries are checked against the disk again after the reader closes.
		preProcessFromSharedPreferences();
	}

	public void dealWithReturnFromOpenMagPreview(HeaderGridView grid,int resultCode, Intent data)
	{
		// Deletes the preview's files and preference entry. Any exception, such as previewIssue
		// being null, is printed. Setting LISTEN afterwards lets the timer pick up the next
		// dropped preview.
		try
		{
			deleteIssue(previewIssue);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		previewIssue = null;
		CURRENT_DIALOG = DIALOG_LISTEN;
	}




	public void dealWithReturnFromInstallExpansionFiles(HeaderGridView grid,int resultCode, Intent data)
	{
		Bundle extrae = data.getExtras();

		// A cancelled install deletes the issue and runs the showSingleIssue checks again only
		// once the files are gone. A finished install runs those checks at once, and they open the
		// issue when they find it unzipped.
		if(resultCode == RESULT_CANCELED)
		{
			Issue issue = (Issue) extrae.getParcelable("issue");
			//Remove the extension from the url
			issue.url = FileUtils.getPathWithoutExtension(new File(issue.url)).getPath();

			// The damaged issue is looked for again only once its files are gone.
			deleteIssue(issue, new FileUtils.OnFileDeleted()
			{
				@Override
				public void fileDeletedSuccessfully()
				{
					showSingleIssue();
				}
			});
		}
		else
		{
			Issue issue = (Issue) extrae.getParcelable("issue");

			//Remove the extension from the url
			issue.url = FileUtils.getPathWithoutExtension(new File(issue.url)).getPath();
			showSingleIssue();

		}
	}

	public void dealWithReturnFromPreview(HeaderGridView grid,int resultCode, Intent data)
	{
		// When the user agrees on the preview screen, the download goes through download_issue, so
		// billing applies.
		Bundle extrae = data.getExtras();
		boolean user_allow_to_download = (Boolean) extrae.get("result");

		if(user_allow_to_download)
		{
			Issue issue = (Issue) extrae.getParcelable("issue");
			updateGridData(grid);
			download_issue(this, issue);
		}
	}

	/**
	 * True only for portrait; every other orientation gives false.
	 */
	public boolean isVertical()
	{
		Configuration config = this.getResources().getConfiguration();

		return config.orientation == Configuration.ORIENTATION_PORTRAIT;
	}


	public void dealWithReturnFromLanguage(HeaderGridView grid,int resultCode, Intent data)
	{

		// data is null when the language screen returns without a result, and then the grid is
		// left unchanged.
		if(data != null)
		{
			Bundle extras = data.getExtras();
			boolean change = (boolean) extras.get("change");

			if(change)
			{
				// Only the display indexes are replaced; all_issues keeps every issue, so the grid
				// shows a filtered subset.
				issues_indexes = extras.getIntegerArrayList("indexes");
				updateGridData(grid);
			}
		}
	}


	@Override
	protected void onPause()
	{
		// While another activity is in front, timer ticks only log a marker and never start an
		// install.
		CURRENT_DIALOG = DIALOG_PAUSE;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Back in front, previews are picked up again and the bottom bar is hidden again.
		CURRENT_DIALOG = DIALOG_LISTEN;
		DeviceUtils.removeBottomBar(this);
		super.onResume();
	}
}
