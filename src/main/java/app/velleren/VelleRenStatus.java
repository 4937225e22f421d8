/*
 * Immutable value pairing a distance with a run state. It has value equality and a map form that
 * uses plain string keys and the state's label.
 */
package app.velleren;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class VelleRenStatus {

    public final double distance;

    public final VelleRenState state;

    public VelleRenStatus(double distance, VelleRenState state) {
        this.distance = distance;
        this.state = state;
    }

    public enum VelleRenState {

        Running("running"),
        Error("error"),
        Stopped("stopped");

        public final String label;

        private VelleRenState(String label) {
            this.label = label;
        }

        // get the label associated with this state.
        public final String getLabel() {
            return this.label;
        }
    }

    /**
     * For example, distance 12.5 with Running yields distance=12.5 and state="running"; the state
     * goes out as its lowercase label, not the enum name.
     */
    public final Map<String, Object> toMap() {
        return MapsKt.mapOf(
                TuplesKt.to("distance", this.distance),
                TuplesKt.to("state", this.state.getLabel()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VelleRenStatus)) {
            return false;
        }
        VelleRenStatus other = (VelleRenStatus) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with hashCode's use of doubleToLongBits.
        return Double.compare(this.distance, other.distance) == 0 && this.state == other.state;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.distance);
        // Folds the 64 distance bits into 32 by XORing the high and low halves; a null state adds
        // 0.
        return (int) (bits ^ (bits >>> 32)) * 31 + (this.state != null ? this.state.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "VelleRenStatus(distance=" + this.distance + ", state=" + this.state + ")";
    }
}
