// Stand-in for vivo's ad SDK (not available here): a location the app may hand to the ad SDK.
package com.vivo.mobilead.model;

public class VLocation {
}
