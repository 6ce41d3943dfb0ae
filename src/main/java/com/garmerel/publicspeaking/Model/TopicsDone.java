/*
 * Holds a process-wide list of topic keys already shown, shared by every caller through static
 * methods. getTopicsDone returns the live list, not a copy.
 */
package com.garmerel.publicspeaking.Model;

import java.util.ArrayList;

public class TopicsDone {

    static ArrayList<String> topicsDone = new ArrayList<>();
    public static void addTopicsDone(String id){
        topicsDone.add(id);
    }
    public static void clearTopicsDone(){
        topicsDone.clear();
    }
    public static ArrayList<String> getTopicsDone(){
        return topicsDone;
    }
}
