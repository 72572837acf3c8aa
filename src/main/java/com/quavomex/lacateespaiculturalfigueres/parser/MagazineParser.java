/*
 * Scans a magazine directory on a background thread and builds lists of Articles and thumbnail
 * folders. doInBackground uses doubleOrientation to choose between a single layout, stored under
 * "default", and per-orientation "L" and "P" subfolders. In each case it parses every numbered
 * folder's Article.xml with ArticleParser. With doFullParse, a loading image is shown before the
 * scan and cleared after, and the listener receives both maps. Without it, parsing stops at the
 * first article and the listener receives the orientation flag and that article.
 */
package com.quavomex.lacateespaiculturalfigueres.parser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class MagazineParser extends AsyncTask<Void, Void, Void> {
	
    Activity context;
	File directory;
	MagazineParserListener magazineParserListener;
	
	/**
	 * Ends up holding the value from the last article parsed.
	 */
	public boolean isHorizontal = true;
    boolean doFullParse;
    
    public boolean isDoubleOrientation = false;
    public Article infoArticle;
    
    public String mOutputText;
    
    /*     VARS         */
    public HashMap<String,ArrayList<String>> miniatureDirs = new HashMap<String,ArrayList<String>>();
    public HashMap<String,ArrayList<Article>> articles = new HashMap<String,ArrayList<Article>>();
        
    public MagazineParser(Activity context, File directory, boolean doFullParse, MagazineParserListener magazineParserListener){
    	this.context = context;
    	this.directory = directory;
    	this.magazineParserListener = magazineParserListener;
    	this.doFullParse = doFullParse;
    }
    
    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(doFullParse){ showLoading(); }
	}
    
	@Override
	protected Void doInBackground(Void... params) {
    		
        if (doubleOrientation())
        {
            isDoubleOrientation = true;
            parseDoubleOrientedMagazine();
        }
        else
            parseMagazine();
        
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Both hiding the loading image and the choice of listener overload depend on doFullParse.
		if(doFullParse){ hideLoading(); }
		
		if(doFullParse){
			magazineParserListener.onFinished(articles, miniatureDirs);	
		} else {
			magazineParserListener.onFinished(isDoubleOrientation, infoArticle);	
		}
	}
	
	public void parseMagazine(){

		File folder = directory;
		File[] listOfFiles = folder.listFiles();
		
		// Sorts in place, so articleTag follows the numeric folder order.
		sortByNumber(listOfFiles); 
		
		// Thumbnail folders are collected for every directory except "web" before parsing, so
		// folders that later fail to parse are still included.
		putMiniatures(listOfFiles, "default");
		ArrayList<Article> articleList = new ArrayList<Article>();
		
		// Tags start at 1 and increase only for parsed articles, so a failed folder leaves no gap.
		int articleTag = 1;
		
		for (File f : listOfFiles)
		{
			String dirName = f.getName();
			String windosoftOrMac = directory + "/" + dirName;
			File currentDir = new File(windosoftOrMac);
			
			if (currentDir.isDirectory())
			{
				try
				{
					String items[] = {"web",".DS_Store"};
					ArrayList<String> notValidFolders = new ArrayList<String>(Arrays.asList(items));
					
					if (!notValidFolders.contains(dirName))
					{
                        windosoftOrMac = windosoftOrMac + "/" + "Article.xml";
						// In a single layout the article is always parsed as being in its default
						// orientation.
						Article article = ArticleParser.parse( context , windosoftOrMac , true);
						article.articleTag = articleTag;
						isHorizontal = article.isHorizontal;
						
						// In quick mode the loop stops at the first article, and "default" still
						// gets an empty list.
						if(!doFullParse){
							infoArticle = article;
							break;
						}
						
						articleList.add(article);
						articleTag++;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		articles.put("default" , articleList);
		
	}
	
	public void parseDoubleOrientedMagazine(){

        File folder = directory;
        File[] listOfFiles = folder.listFiles();

        sortByNumber(listOfFiles);

        /* parse articles for each orientation */
        String items[] = {"L","P"};
        ArrayList<String> orientations = new ArrayList<String>(Arrays.asList(items));
        for (String orientation : orientations)
        {
            putMiniatures(listOfFiles, orientation);
            ArrayList<Article> articleList = new ArrayList<Article>();

            int articleTag = 1;

            for (File f : listOfFiles)
            {
                String dirName = f.getName();
                String windosoftOrMac = directory + "/" + dirName + "/" + orientation;
                File currentDir = new File(windosoftOrMac);

                if (currentDir.isDirectory())
                {
                    try
                    {
                        String usItems[] = {"web",".DS_Store"};
                        ArrayList<String> notValidFolders = new ArrayList<String>(Arrays.asList(usItems));

                        if (!notValidFolders.contains(dirName))
                        {
                            windosoftOrMac = windosoftOrMac + "/" + "Article.xml";
                            // Whether the article is parsed as default depends on whether its
                            // orientation folder matches the device's current orientation.
                            Article article = ArticleParser.parse( context, windosoftOrMac , isDefaultOrientation(context, orientation));
                            article.articleTag = articleTag;
                            isHorizontal = article.isHorizontal;

                            if(!doFullParse){
                                infoArticle = article;
                                // A return exits both loops, so no orientation list is stored and
                                // infoArticle comes from the "L" pass.
                                return;
                            }

                            articleList.add(article);
                            articleTag++;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            articles.put(orientation , articleList);

        }
    }
	
	/**
	 * It manages the case when the device is portrait but the articles were done for landscape (or landscape for portrait)
	 * 
	 * @param context
	 * @param orientation
	 * @return defaultOrientation
	 */
	public boolean isDefaultOrientation(Context context, String orientation){
		
		// Returns true only when the folder matches the device; for example a portrait device
		// gives true for "P" and false for "L", and any other string gives false.
		if (orientation.equals("P")){
			if(isVertical(context)){
				return true;
			}
		} else if (orientation.equals("L")){
			if(!isVertical(context)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Verify if the device is portrait
	 */
	public boolean isVertical(Context context){
		// Landscape and undefined orientations both count as not vertical.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Order magazines according to its own number
	 * 
	 * @param listOfFiles
	 */
	public void sortByNumber(File[] listOfFiles) {
		Arrays.sort(listOfFiles, new Comparator<File>() {
	        @Override
	        public int compare(File f1, File f2) {
	            // Compares names numerically, so "2" sorts before "10". Names that do not parse
	            // count as 0 and sort first.
	            return extractNumber(f1.getName()) - extractNumber(f2.getName());
	        }
	        private int extractNumber(String name) {
	            int i = 0;
	            try {
	                i = Integer.parseInt(name);
	            } catch(Exception e) {
	                i = 0;
	            }
	            return i;
	        }
	    });
	}
	
	public void putMiniatures(File[] listOfFiles, String orientation){
		
		ArrayList<String> miniatures = new ArrayList<String>();
		
		for (File f : listOfFiles)
		{
			String path = f.getPath();
			File currentMagazine = new File(path);

			if (currentMagazine.isDirectory() && !f.getName().equals("web"))
			{
				// A single layout uses "<folder>/miniatures/", while an orientation uses
				// "<folder>/<L or P>/miniatures/".
				if (orientation.equals("default")){				
					miniatures.add(path + "/miniatures/");
				} else {
					miniatures.add(path + "/" + orientation + "/miniatures/");
				}
			}
		}

		miniatureDirs.put(orientation, miniatures);
	}
	
	public boolean doubleOrientation()
	{
		File[] directories = directory.listFiles();
		for (File f : directory.listFiles())
		{
			// The answer comes from the first entry other than .DS_Store in the first qualifying
			// subdirectory: true if it is named P or L, else false. Because listFiles gives no
			// fixed order, which entry comes first can vary. An empty top directory gives false.
			if (f.isDirectory() && !f.getName().equals(".DS_Store"))
			{
				File[] directories2 = f.listFiles();
				for (File f2 : directories2)
				{
					if (!f2.getName().equals(".DS_Store"))
					{
						if (f2.getName().equals("P") || f2.getName().equals("L"))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
		}

		return false;
	}


	/**
	 * This method show loading CoverImage.
	 */
	public void showLoading() {
        
		// Failures, such as the view not being in the layout, are only logged.
		try {
			/* Create Loading */
			ImageView im = (ImageView) context.findViewById(R.id.loading_mag_im);
			
			/* Load loading image as background */
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ViewUtils.loadDrawableIntoImageView(R.drawable.loading_portrait, im); 
			} else {
				ViewUtils.loadDrawableIntoImageView(R.drawable.loading_landscape, im); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideLoading() {
		try {
			/* Remove Loading */
			ImageView im = (ImageView) context.findViewById(R.id.loading_mag_im);
			// Clearing the bitmap removes the loading image from the view.
			im.setImageBitmap(null);			
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onPostExecute calls exactly one overload: the map version after a full parse, the
	 * flag-and-article version otherwise.
	 */
	public interface MagazineParserListener {
		public void onFinished(boolean isDoubleOrientation, Article infoArticle);
		public void onFinished(HashMap<String,ArrayList<Article>> articlesContainer, 
							   HashMap<String,ArrayList<String>> miniatureDirs);
	}

}
