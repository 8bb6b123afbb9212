package core

/**
 * One URL that an inapp.Preloader loads.
 */
class UrlMeta
