package app.analytics;

import java.util.List;

public final class MeasurementEvent
        extends ProtoMessage<MeasurementEvent, MeasurementEvent.Builder>
        implements MessageOrBuilder {
  public static volatile Parser<MeasurementEvent> cachedParser;
  public static final MeasurementEvent defaultInstance;
  public int bitField;
  public ProtoList<MeasurementEvent> children;
  public String label;
  public String name;
  public double score;
  public long timestamp;
  public float floatValue;

  static {
    MeasurementEvent measurementEvent = new MeasurementEvent();
    defaultInstance = measurementEvent;
    ProtoMessage.registerDefaultInstance(MeasurementEvent.class, measurementEvent);
  }

  public MeasurementEvent() {
    this.name = "";
    this.label = "";
    this.children = ProtoMessage.emptyProtobufList();
  }

  public static Builder newBuilder() {
    return (Builder) defaultInstance.createBuilder();
  }

  public static MeasurementEvent getDefaultInstance() {
    return defaultInstance;
  }

  public static void clearTimestamp(MeasurementEvent event) {
    event.clearTimestamp();
  }

  public static void clearScore(MeasurementEvent event) {
    event.clearScore();
  }

  public static void clearChildren(MeasurementEvent event) {
    event.clearChildren();
  }

  public final void clearTimestamp() {
    this.bitField &= 0xFFFFFFFB;
    timestamp = 0L;
  }

  public final void clearScore() {
    this.bitField &= 0xFFFFFFEF;
    score = 0.0D;
  }

  public final void ensureChildrenMutable() {
    ProtoList<MeasurementEvent> protoList = this.children;
    if (!protoList.isModifiable())
      this.children = ProtoMessage.mutableCopy(protoList);
  }

  public final void clearChildren() {
    this.children =
            ProtoMessage.emptyProtobufList();
  }

  public final void clearLabel() {
    this.bitField &= 0xFFFFFFFD;
    label = defaultInstance.label;
  }

  public final void setName(String value) {
    if (value != null) {
      this.bitField |= 1;
      name = value;
      return;
    }
    throw null;
  }

  public final void setLabel(String value) {
    if (value != null) {
      this.bitField |= 2;
      label = value;
      return;
    }
    throw null;
  }

  public static void setLabel(MeasurementEvent event, String value) {
    event.setLabel(value);
  }

  public final void setTimestamp(long value) {
    this.bitField |= 4;
    timestamp = value;
  }

  public static void clearLabel(MeasurementEvent event) {
    event.clearLabel();
  }

  public final void setScore(double value) {
    this.bitField |= 16;
    score = value;
  }

  public final void addChild(MeasurementEvent value) {
    if (value != null) {
      ensureChildrenMutable();
      children.add(value);
      return;
    }
    throw null;
  }

  public final void addAllChildren(Iterable<? extends MeasurementEvent> values) {
    ensureChildrenMutable();
    Lists.addAll(values, this.children);
  }

  public static void setName(MeasurementEvent event, String value) {
    event.setName(value);
  }

  public static void setTimestamp(MeasurementEvent event, long value) {
    event.setTimestamp(value);
  }

  public static void setScore(MeasurementEvent event, double value) {
    event.setScore(value);
  }

  public static void addChild(MeasurementEvent event, MeasurementEvent child) {
    event.addChild(child);
  }

  public static void addAllChildren(MeasurementEvent event, Iterable values) {
    event.addAllChildren(values);
  }

  public final boolean hasName() {
    return ((this.bitField & 0x1) != 0);
  }

  public final String getName() {
    return this.name;
  }

  public final boolean hasLabel() {
    return ((this.bitField & 0x2) != 0);
  }

  public final String getLabel() {
    return this.label;
  }

  public final boolean hasTimestamp() {
    return ((this.bitField & 0x4) != 0);
  }

  public final long getTimestamp() {
    return this.timestamp;
  }

  public final boolean hasScore() {
    return ((this.bitField & 0x10) != 0);
  }

  public final double getScore() {
    return this.score;
  }

  public final List<MeasurementEvent> getChildrenList() {
    return this.children;
  }

  public final int getChildrenCount() {
    return this.children.size();
  }

  public static final class Builder extends ProtoMessage.GeneratedBuilder<MeasurementEvent, Builder> implements MessageOrBuilder {
    public Builder() {
      super(MeasurementEvent.getDefaultInstance());
    }

    public Builder(ArrayMapping mapping) {
      this();
    }

    public final Builder setName(String value) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.setName((MeasurementEvent) instance, value);
      return this;
    }

    public final Builder setLabel(String value) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.setLabel((MeasurementEvent) instance, value);
      return this;
    }

    public final Builder clearLabel() {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.clearLabel((MeasurementEvent) instance);
      return this;
    }

    public final Builder clearTimestamp() {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.clearTimestamp((MeasurementEvent) instance);
      return this;
    }

    public final Builder clearScore() {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.clearScore((MeasurementEvent) instance);
      return this;
    }

    public final int getChildrenCount() {
      return ((MeasurementEvent) instance).getChildrenCount();
    }

    public final Builder clearChildren() {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.clearChildren((MeasurementEvent) instance);
      return this;
    }

    public final Builder setTimestamp(long value) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.setTimestamp((MeasurementEvent) instance, value);
      return this;
    }

    public final Builder setScore(double value) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.setScore((MeasurementEvent) instance, value);
      return this;
    }

    public final Builder addChild(Builder child) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.addChild((MeasurementEvent) instance, (MeasurementEvent) child.build());
      return this;
    }

    public final Builder addAllChildren(Iterable<? extends MeasurementEvent> values) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      MeasurementEvent.addAllChildren((MeasurementEvent) instance, values);
      return this;
    }
  }

  @Override
  public final Object dispatch(int method, Object argument, Object extra) {
    switch (ArrayMapping.ordinals[method - 1]) {
      default:
        throw new UnsupportedOperationException();
      case 7:
        return null;
      case 6:
        return Byte.valueOf((byte)1);
      case 5: {
        // Lazily creates the shared parser with double-checked locking.
        Parser parser = cachedParser;
        if (parser == null)
          synchronized (MeasurementEvent.class) {
            parser = cachedParser;
            if (parser == null) {
              parser = new ProtoMessage.DefaultParser<MeasurementEvent>(defaultInstance);
              cachedParser = parser;
            }
          }
        return parser;
      }
      case 4:
        return defaultInstance;
      case 3: {
        // Schema entries for the runtime; the last element is the repeated child type.
        Object[] objects = {"", "", "", "", "", "", "", MeasurementEvent.class};
        return ProtoMessage.newMessageInfo(defaultInstance, "", objects);
      }
      case 2:
        return new Builder(null);
      case 1:
        break;
    }
    return new MeasurementEvent();
  }
}
