/*
 * Groups articles under one category name. Articles keep the order in which they were added, and
 * getArticles returns that same list rather than a copy.
 */
package net.pelvanex.sgenerator.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类模型
 */
public class Category {

	private String name = null;
	
	// 按加入顺序保存的文章
	private List<Article> articles = new ArrayList<Article>();
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public List<Article> getArticles() {
		return articles;
	}
	
	public void addArticle(Article article) {
		articles.add(article);
	}
}
