/*
 * Forwards handleBackPress to the empty onBackPress only while isPremium is true.
 */
package com.brasavan.sdk.demo;

public class Test {

    private boolean isPremium;

    public void handleBackPress(){
        if (isPremium){
            onBackPress();
        }
    }

    private void onBackPress(){
    }
}
