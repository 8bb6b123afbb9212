package com.evrorex.mynewstand.search.model;

/** A page of article search hits. */
public class ArticleResponse {
}
