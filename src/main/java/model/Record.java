package model;

/**
 * An entry of Registry.items.
 */
public class Record {
}
