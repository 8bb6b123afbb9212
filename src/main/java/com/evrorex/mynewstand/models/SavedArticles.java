package com.evrorex.mynewstand.models;

/** Reply to saving or removing an article. */
public class SavedArticles {
}
