package com.google.ads;

/**
 * Stand-in for the ad SDK's request: no ad service is reached, so it carries nothing.
 */
public class AdRequest {
}
