/*
 * Declares one shared int array constant, SQUARE_TOPIC_IMAGES, which holds no elements.
 */
package com.lanvatia.oral.xuedou.data;

public class SquareTopicData {


	public final static int[] SQUARE_TOPIC_IMAGES = new int[] {};
}
