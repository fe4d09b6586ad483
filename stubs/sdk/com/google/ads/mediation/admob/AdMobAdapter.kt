// Stand-in for the AdMob mediation adapter class of the Google Mobile Ads SDK: it names the
// network that network-extras bundles are for and that serves the placeholder ads.
package com.google.ads.mediation.admob

class AdMobAdapter
