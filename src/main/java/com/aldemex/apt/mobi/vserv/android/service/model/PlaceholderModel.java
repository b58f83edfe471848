/*
 * Empty class with no fields or methods.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

public class PlaceholderModel {

}
