package com.aldemex.apt.mobi.vserv.android.service.adsync;

/**
 * Declares no fields, constructors or methods.
 */
public class PlaceholderModel {
}
