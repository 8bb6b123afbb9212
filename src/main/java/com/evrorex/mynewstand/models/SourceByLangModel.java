package com.evrorex.mynewstand.models;

/** News sources of a language. */
public class SourceByLangModel {
}
