package com.qihoo.pdown.uitls;

/** Per-connection options holder of TaskInfo3. */
public class TaskConfig {
}
