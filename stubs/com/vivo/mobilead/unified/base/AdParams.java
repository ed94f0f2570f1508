// Stand-in for vivo's ad SDK (not available here): the ad position an ad is loaded for.
package com.vivo.mobilead.unified.base;

public class AdParams {
    private String positionId;

    public String getPositionId() {
        return positionId;
    }

    public static class Builder {
        private final AdParams params = new AdParams();

        public Builder(String positionId) {
            params.positionId = positionId;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            return this;
        }

        public AdParams build() {
            return params;
        }
    }
}
