/*
 * Keeps the position page's toggle and child view in step: it starts unchecked showing progress,
 * and each toggle swaps to the map view when checked or back to progress.
 */
package com.teldarel.mbta.app.fragment;

public class MyRidePositionFragmentPresenter {

    private Screen screen;

    public interface Screen {
        void checkToggleButton(boolean checked);
        void createProgressView();
        void createMapView();
        void removeCurrentView();
    }


    public MyRidePositionFragmentPresenter(Screen screen) {
        this.screen = screen;

        screen.checkToggleButton(false);

        screen.createProgressView();
    }

    public void positionViewToggled(boolean isMapToggled) {
        // The old view is removed before the new one is created.
        screen.checkToggleButton(isMapToggled);

        screen.removeCurrentView();

        if (isMapToggled) {
            screen.createMapView();
        } else {
            screen.createProgressView();
        }
    }

}
