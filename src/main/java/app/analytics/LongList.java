package app.analytics;

public interface LongList extends ProtoList<Long> {
  long getLong(int index);

  LongList subList(int fromIndex);
}
