/*
 * Holds two public static lists, records and strings, shared program-wide.
 */
package app.registry;

import java.util.ArrayList;

import model.Record;

public class Registry {

    public static ArrayList<Record> items = new ArrayList<>();
    public static ArrayList<String> names = new ArrayList<>();

}
