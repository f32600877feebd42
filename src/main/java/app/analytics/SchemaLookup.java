package app.analytics;

public interface SchemaLookup {
  SchemaInfo getSchema(Class<?> type);

  boolean hasSchema(Class<?> type);
}
