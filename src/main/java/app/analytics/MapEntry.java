package app.analytics;

import java.util.Map;

public final class MapEntry
        implements Comparable, Map.Entry {
  public final Comparable key;

  public Object value;

  public final MapField owner;

  public MapEntry(MapField owner, Comparable key, Object value) {
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  public MapEntry(MapField owner, Map.Entry entry) {
    this(owner, (Comparable) entry.getKey(), entry.getValue());
  }

  public static boolean equalObjects(Object first, Object second) {
    return (first == null) ? ((second == null)) : first.equals(second);
  }

  @Override
  public final int compareTo(Object other) {
    Comparable comparable = (Comparable) ((MapEntry) other).getKey();
    return ((Comparable) getKey()).compareTo(comparable);
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this)
      return true;
    if (other instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) other;
      return (equalObjects(this.key, entry.getKey()) && equalObjects(this.value, entry.getValue()));
    }
    return false;
  }

  @Override
  public final Object getKey() {
    return this.key;
  }

  @Override
  public final Object getValue() {
    return this.value;
  }

  @Override
  public final int hashCode() {
    int i;
    Comparable k = this.key;
    int j = 0;
    if (k == null) {
      i = 0;
    } else {
      i = k.hashCode();
    }
    Object v = this.value;
    if (v != null)
      j = v.hashCode();
    return i ^ j;
  }

  @Override
  public final Object setValue(Object newValue) {
    MapField.checkMutable(this.owner);
    Object v = this.value;
    this.value = newValue;
    return v;
  }

  @Override
  public final String toString() {
    String keyText = String.valueOf(this.key);
    String valueText = String.valueOf(this.value);
    return (new StringBuilder(String.valueOf(keyText).length() + 1 + String.valueOf(valueText).length()))
            .append(keyText).append("=").append(valueText).toString();
  }
}
