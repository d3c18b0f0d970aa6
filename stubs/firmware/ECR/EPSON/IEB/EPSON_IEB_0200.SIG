Placeholder signature for runs and tests only.
