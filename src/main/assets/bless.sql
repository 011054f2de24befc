INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (230, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (230, 1, '3', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (470, 3, '2', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 1, '5', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (480, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (490, 1, '4', 0);
