package com.galteza.poacher2013;

/**
 * No file describes this page's own screen: it shows the base page.
 */
public class AppsBuilderFragmentContact extends AppsBuilderFragment
{
}
