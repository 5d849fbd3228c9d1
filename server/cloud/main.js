// ConversationsViewModel asks for {"users": "<id>"}: MongoDB reads equality on an array field as
// "array contains", PostgreSQL answers it with an error. Ask PostgreSQL the same thing as $all.
Parse.Cloud.beforeFind('Conversation', (req) => {
  const users = req.query._where.users;
  if (typeof users === 'string') {
    req.query.containsAll('users', [users]);
  }
});
