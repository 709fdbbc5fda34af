/*
 * Callback with one method for a click on the pager image view.
 */
package com.ai.aicam.photoviewer;

public interface CustomEventListner {

    void pagerImageViewOnClickListner();

}
