/*
 * Builds nested name paths for event types: each PathPart receives its enclosing Path implicitly
 * and appends its own product prefix, while Root starts the chain empty and borrows the Root case
 * object's Product members.
 */
package draletra.events

private[events] abstract class PathPart(implicit paramPath: PathPart.Path) extends EventPickling { self: Product =>
  /**
   * Lazy, so the segment is added on first use; a parent path Seq("A") inside object B gives
   * Seq("A", "B").
   */
  implicit protected lazy val path: PathPart.Path = paramPath.append(productPrefix)
}

private[events] object PathPart {
  sealed trait Path {
    def value: Seq[String]

    private[events] def append(pathPart: String): Path =
      new Path {
        // Rebuilt on every call from the parent's current segments.
        override def value: Seq[String] = Path.this.value :+ pathPart
      }
  }

  object Path {
    private[PathPart] lazy val empty: Path = new Path {
      override def value: Seq[String] = Seq.empty
    }
  }

  abstract class Root extends PathPart()(Path.empty) with Product {
    /**
     * Overridden so Root adds no segment of its own.
     */
    override implicit protected lazy val path: Path = Path.empty

    override def productElement(n: Int): Any = Root.productElement(n)

    override def productArity: Int = Root.productArity

    override def canEqual(that: Any): Boolean = Root.canEqual(that)
  }
  case object Root extends Product with Serializable
}
