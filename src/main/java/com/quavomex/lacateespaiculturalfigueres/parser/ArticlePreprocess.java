/*
 * Corrects the page height of articles whose pluginVersion is null: a width of 1024 gets height
 * 768, a width of 768 gets height 1024, and any other width is left untouched.
 */
package com.quavomex.lacateespaiculturalfigueres.parser;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;

public class ArticlePreprocess {

	private static int correctPageHeight = 768;
	private static int correctPageWidth = 1024;
	
	/**
	 * Used to preprocess articles without pluginversion
	 */
	public static void preProcessArticle(Article article){

		if(article.pluginVersion == null){
			
			if(article.pageWidth == correctPageWidth){
				
				article.pageHeight = correctPageHeight;
                
			} else if(article.pageWidth == correctPageHeight){
				
				article.pageHeight = correctPageWidth;
				
			}
		}
	}
}
